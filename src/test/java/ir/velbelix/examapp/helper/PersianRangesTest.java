/*
 * Checks PersianDateConverter on three things: Gregorian day steps, Gregorian-to-Persian
 * conversion at the edges of months and leap years, and the start of the current week. Dates are
 * passed as yyyy/MM/dd strings joined by the separator the caller gives.
 */
package ir.velbelix.examapp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The date arithmetic the report windows rest on (dates are Gregorian yyyy/MM/dd). */
@RunWith(RobolectricTestRunner.class)
public class PersianRangesTest {
    private final PersianDateConverter dates = new PersianDateConverter();

    @Test
    public void stepsAcrossMonthEndsYearEndsAndLeapFebruaries() {
        // a week from a 31st, into 28-, 30- and 31-day months
        assertEquals("2026/02/06", dates.formatDateAfterDays("2026/01/31", "/", 6));
        // July and August both have 31 days, so July 31 plus 6 days is August 6.
        assertEquals("2026/08/06", dates.formatDateAfterDays("2026/07/31", "/", 6));
        assertEquals("2027/01/06", dates.formatDateAfterDays("2026/12/31", "/", 6));
        assertEquals("2026/02/01", dates.formatDateAfterDays("2026/01/31", "/", 1));
        // back across a year end, and the month steps the month report takes
        assertEquals("2026/12/31", dates.formatDateAfterDays("2027/01/01", "/", -1));
        assertEquals("2026/12/27", dates.formatDateAfterDays("2027/01/03", "/", -7));
        // Going 20 days back reaches January 1, and 10 more reach December 22.
        assertEquals("2026/12/22", dates.formatDateAfterDays("2027/01/21", "/", -30));
        // 2024 is a Gregorian leap year, 2026 is not
        assertEquals("2024/02/29", dates.formatDateAfterDays("2024/02/28", "/", 1));
        assertEquals("2024/02/29", dates.formatDateAfterDays("2024/03/01", "/", -1));
        assertEquals("2026/03/01", dates.formatDateAfterDays("2026/02/28", "/", 1));
    }

    @Test
    public void persianMonthsHaveTheirLengthsAndEsfandFollowsTheLeapCycle() {
        // months 1-6 have 31 days, 7-11 have 30
        assertEquals("1405/06/31", dates.gregorianToPersian("2026/09/22"));
        // September 23 is day 1 of month 7, so the day before is the 31st of month 6.
        assertEquals("1405/07/01", dates.gregorianToPersian("2026/09/23"));
        assertEquals("1405/10/30", dates.gregorianToPersian("2027/01/20"));
        assertEquals("1405/11/01", dates.gregorianToPersian("2027/01/21"));
        // Esfand has 29 days, 30 in a leap year: 1403 and 1408 are leap years, 1407 is not
        assertEquals("1404/12/29", dates.gregorianToPersian("2026/03/20"));
        assertEquals("1405/01/01", dates.gregorianToPersian("2026/03/21"));
        // 1403 is a leap year, so its 30th of Esfand falls on 2025/03/20.
        assertEquals("1403/12/30", dates.gregorianToPersian("2025/03/20"));
        // 1407 is not leap, so Esfand ends on the 29th and 1408 begins on 2029/03/20.
        assertEquals("1407/12/29", dates.gregorianToPersian("2029/03/19"));
        assertEquals("1408/01/01", dates.gregorianToPersian("2029/03/20"));
        assertEquals("1408/12/30", dates.gregorianToPersian("2030/03/20"));
    }

    @Test
    public void theWeekStartsOnASaturdayNextToToday() {
        // The week start comes back Gregorian with '/' separators, and is rewritten as ISO form so
        // LocalDate can parse it.
        LocalDate start = LocalDate.parse(dates.formatStartOfWeek("/").replace('/', '-'));
        assertEquals(DayOfWeek.SATURDAY, start.getDayOfWeek());
        // A Saturday week start that holds today is at most 6 days before it, so the gap is under
        // 7.
        assertTrue(Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), start)) < 7);
    }
}
