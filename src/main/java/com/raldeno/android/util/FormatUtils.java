/*
 * Turns numbers into display strings, picking the decimal and grouping marks by whether the
 * default locale's language is German.
 */
package com.raldeno.android.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatUtils {

    public static String formatKpiValue(final Object value){
        // Uses the default locale and needs a floating-point value such as a Double. For example,
        // 3.14159 becomes 3.14, or 3,14 under a German locale.
        return String.format("%.2f", value);
    }

    /**
     * Keeps the default locale's pattern but puts in the marks chosen below. For example,
     * 1234567.5 becomes 1.234.567,5 for German and 1,234,567.5 for any other language.
     */
    public static String formatNumber(final Object number)
    {
        final DecimalFormat formatter = new DecimalFormat();
        final DecimalFormatSymbols symbol = new DecimalFormatSymbols();
        symbol.setDecimalSeparator(getDecimalSparator());
        symbol.setGroupingSeparator(getThousandsSparator());
        formatter.setDecimalFormatSymbols(symbol);
        return formatter.format(number);
    }

    public static char getDecimalSparator() {
       return Locale.getDefault().getLanguage().toUpperCase().equals("DE") ? ',' : '.';
    }

    private static char getThousandsSparator() {
        return Locale.getDefault().getLanguage().toUpperCase().equals("DE") ? '.' : ',';
    }

}
