/*
 * Pins down the app's money and date helpers with concrete inputs and expected strings. Prices are
 * whole cents shown as yuan with two decimals, and typed yuan text is parsed back to cents.
 * Resource-based texts swap in the app's money sign and unit. Dates arrive as milliseconds,
 * numeric text or ISO text, and text that fits no pattern comes back unchanged.
 */
package com.ixdelin.mobile.common;

import android.content.Context;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** Prices travel in cents and dates in milliseconds or ISO text: how the screens write them. */
@RunWith(RobolectricTestRunner.class)
public class FormattingTest extends AppTest {

    /**
     * Holds the default zone seen before each test; it is put back afterwards so the UTC switch
     * does not leak into other tests.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        // UTC makes the millisecond input and the ISO text ending in Z format to the same wall
        // clock on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void centsShowAsYuanWithTwoDecimals() {
        assertEquals("12.50", PriceFormatter.formatPrice(1250));
        assertEquals("0.05", PriceFormatter.formatPrice(5));
        // Cents divide by 100 with two decimals kept, and the sign stays: -300 gives -3.00.
        assertEquals("-3.00", PriceFormatter.formatPrice(-300));
    }

    @Test
    public void typedYuanBecomeCentsAndUnreadableTextZero() {
        assertEquals(1250, PriceFormatter.toCents("12.5"));
        // Surrounding spaces are trimmed, and empty or non-numeric text yields 0 instead of
        // throwing.
        assertEquals(1999, PriceFormatter.toCents(" 19.99 "));
        assertEquals(0, PriceFormatter.toCents(""));
        assertEquals(0, PriceFormatter.toCents("abc"));
    }

    @Test
    public void resourceTextsTakeTheAppsMoneySignAndTheProductsUnit() {
        Context context = RuntimeEnvironment.getApplication();
        String money = context.getString(com.ph.xph.R.string.money_unit);
        assertEquals(money + "12.50", PriceFormatter.formatPriceText(context, "¥12.50"));
        String defaultUnit = context.getString(com.ph.xph.R.string.productUnit);
        assertEquals(money + "3/kg", PriceFormatter.formatWithUnit(context, "¥3/" + defaultUnit, "kg"));
        // With an empty unit the product's default unit stays, and here the ¥ sign is not replaced
        // either.
        assertEquals("¥3/" + defaultUnit, PriceFormatter.replaceUnit(context, "¥3/" + defaultUnit, ""));
    }

    @Test
    public void timesAreReadFromMillisOrIsoText() {
        assertEquals("2024-05-01 08:30", DateFormatUtils.format(1714552200000L, "yyyy-MM-dd HH:mm"));
        assertEquals("2024-05-01 08:30", DateFormatUtils.format("1714552200000", "yyyy-MM-dd HH:mm"));
        assertEquals("2024-05-01 08:30", DateFormatUtils.format("2024-05-01T08:30:00.000Z", "yyyy-MM-dd HH:mm"));
        assertEquals("", DateFormatUtils.format("", "yyyy-MM-dd"));
        // Empty text gives empty output, and unparseable text comes back as it was.
        assertEquals("soon", DateFormatUtils.format("soon", "yyyy-MM-dd"));
    }

    @Test
    public void dateTextChangesPatternAndUnfittingTextStays() {
        assertEquals("05/01", DateFormatUtils.convert("2024-05-01", "yyyy-MM-dd", "MM/dd"));
        assertEquals("May first", DateFormatUtils.convert("May first", "yyyy-MM-dd", "MM/dd"));
    }

    @Test
    public void countdownShowsHoursPastADayAndStopsAtZero() {
        Context context = RuntimeEnvironment.getApplication();
        // 3725000 ms is 3600000 + 120000 + 5000, so it reads 01:02:05; hours do not wrap at a day,
        // so 26 hours reads 26.
        assertEquals("01:02:05", DateFormatUtils.formatDuration(context, 3725000));
        assertEquals("26:00:00", DateFormatUtils.formatDuration(context, 26 * 3600000L));
        // A negative remainder clamps to zero instead of showing a minus sign.
        assertEquals("00:00:00", DateFormatUtils.formatDuration(context, -5000));
    }
}
