package ir.velbelix.examapp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void timeOfDaySplitsSecondsAndAddsThemBack() {
        TimeOfDay time = new TimeOfDay();
        time.setFromSeconds(3 * 3600 + 25 * 60 + 7);
        assertEquals(3, time.hours);
        assertEquals(25, time.minutes);
        assertEquals(7, time.seconds);
        assertEquals(12307, time.toTotalSeconds(time.hours, time.minutes, time.seconds));
    }

    @Test
    public void encodeUrlKeepsDelimitersAndTurnsPlusIntoDoubleBang() {
        // a space is sent as "+", which a server reads back as a space
        assertEquals("a+b/c?d=e&f:g", UrlBuilder.encodeUrl("a b/c?d=e&f:g"));
        assertEquals("x!!y", UrlBuilder.encodeUrl("x+y"));
        assertEquals("%D8%B3", UrlBuilder.encodeUrl("\u0633"));
    }

    @Test
    public void aesValuesDecryptOnTheServerWithTheSameKey() throws Exception {
        // a key longer than 16 bytes is cut, so only its first 16 bytes matter
        String key = "0123456789abcdefXYZ";
        String sent = AesEncryptor.encrypt("09121234567", key);
        assertFalse(sent.contains("+") || sent.contains("\n"));
        assertEquals("09121234567", StandInServer.decrypt(sent, "0123456789abcdef"));
        assertEquals("09121234567", StandInServer.decrypt(UrlBuilder.encodeUrl(sent).replace("%21", "!"), key));
        assertTrue(AesEncryptor.encrypt("x", "k").length() > 0);
    }
}
