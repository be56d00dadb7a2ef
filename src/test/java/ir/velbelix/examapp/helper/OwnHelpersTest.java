/*
 * Robolectric tests for DigitFormatter and CountdownChronometer. They cover comma grouping of
 * amounts, Persian digits in marked-up text, and a countdown whose text rounds up and whose
 * completion listener fires once.
 */
package ir.velbelix.examapp.helper;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OwnHelpersTest {

    @Test
    public void digitFormatterGroupsAmountsAndLeavesOtherTextAlone() {
        assertEquals("1,200,000", DigitFormatter.format("1200000"));
        // The sign and the fraction are kept as they are, and only the integer part is grouped.
        assertEquals("-12,500.5", DigitFormatter.format("-12500.5"));
        assertEquals("950", DigitFormatter.format("950"));
        // Any character that is not part of a number leaves the whole input unchanged.
        assertEquals("12a", DigitFormatter.format("12a"));
        // the separators come off again for the callers that parse the amount back
        assertEquals(1200000, Integer.parseInt(DigitFormatter.format("1200000").replace(",", "")));
    }

    @Test
    public void digitFormatterWritesPersianDigitsOutsideTagsAndEntities() {
        // The digits in the tag's attribute and in the numeric entity stay ASCII. Only 12 and 3 in
        // the text become Persian digits.
        assertEquals("<img width=\"20\"/>\u06f1\u06f2 &#1575;\u06f3",
                DigitFormatter.formatText("<img width=\"20\"/>12 &#1575;3"));
    }

    @Test
    public void countdownShowsTimeLeftRoundedUpAndCompletesOnceAtZero() {
        CountdownChronometer countdown = new CountdownChronometer(RuntimeEnvironment.getApplication());
        AtomicInteger completed = new AtomicInteger();
        countdown.setOnCompleteListener(c -> completed.incrementAndGet());
        // The end is 64.9 s away, and the part second rounds up to 65 s, shown as 01:05.
        countdown.setBase(System.currentTimeMillis() + 64900);
        countdown.start();
        assertEquals("01:05", countdown.getText().toString());
        assertEquals(0, completed.get());
        // setBase alone re-renders the text. A base already in the past shows 00:00 and fires
        // completion.
        countdown.setBase(System.currentTimeMillis() - 1000);
        assertEquals("00:00", countdown.getText().toString());
        assertEquals(1, completed.get());
        // once complete it has stopped: reaching zero again does not complete twice
        countdown.setBase(System.currentTimeMillis() - 1000);
        assertEquals(1, completed.get());
    }
}
