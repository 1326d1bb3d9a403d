/*
 * Checks number formatting against the default locale, and DateHelper.isDateChanged's day
 * comparison. A test may change the JVM-wide default locale, so the locale in force when the test
 * object is made is saved and put back after each test.
 */
package com.raldeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldeno.android.helpers.DateHelper;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cashback balance shown on the profile, and the once-a-day rule of the daily events. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void cashbackBalanceFollowsTheLanguageSeparators() {
        Locale.setDefault(Locale.GERMANY);
        // In German, '.' groups thousands and ',' marks decimals.
        assertEquals("1.234,5", FormatUtils.formatNumber(1234.5));
        Locale.setDefault(Locale.US);
        assertEquals("1,234.5", FormatUtils.formatNumber(1234.5));
    }

    @Test
    public void dailyEventOnlyOnALaterDay() {
        assertTrue(DateHelper.isDateChanged("2026/12/16", "2026/12/17"));
        assertFalse(DateHelper.isDateChanged("2026/12/17", "2026/12/17"));
        // An empty earlier date counts as no change.
        assertFalse(DateHelper.isDateChanged("", "2026/12/17"));
    }
}
