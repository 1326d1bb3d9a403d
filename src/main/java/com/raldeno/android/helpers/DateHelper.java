/*
 * Compares two "yyyy/MM/dd" date strings and reports whether the first falls strictly before the
 * second.
 */
package com.raldeno.android.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    public static boolean isDateChanged(String d1, String d2) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date date1 = sdf.parse(d1);
            Date date2 = sdf.parse(d2);

            // Equal dates, a later first date or a ParseException all give false.
            if (date1.compareTo(date2) < 0)
            {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
