/*
 * Robolectric tests for the shared helpers. They cover splitting seconds into hours, minutes and
 * seconds, URL encoding, the size limit of the Volley image cache, message dialogs closing their
 * own instance, push notifications of any type, and AES output that StandInServer can decrypt. The
 * cache and dialog tests read state that outlives a test: the image loader held by the
 * ResourceManager singleton, and the static DialogHelper.dialog field.
 */
package ir.velbelix.examapp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.network.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void timeOfDaySplitsSecondsAndAddsThemBack() {
        TimeOfDay time = new TimeOfDay();
        // 3*3600 + 25*60 + 7 = 10800 + 1500 + 7 = 12307, the total asserted below.
        time.setFromSeconds(3 * 3600 + 25 * 60 + 7);
        assertEquals(3, time.hours);
        assertEquals(25, time.minutes);
        assertEquals(7, time.seconds);
        // toTotalSeconds gets the parts passed in, so this round trip shows it undoes
        // setFromSeconds.
        assertEquals(12307, time.toTotalSeconds(time.hours, time.minutes, time.seconds));
    }

    @Test
    public void encodeUrlKeepsDelimitersAndTurnsPlusIntoDoubleBang() {
        // a space is sent as %20, which a path reads back as a space as well as a query
        assertEquals("a%20b/c?d=e&f:g", UrlBuilder.encodeUrl("a b/c?d=e&f:g"));
        // A plus sign is not percent-encoded: it becomes two exclamation marks.
        assertEquals("x!!y", UrlBuilder.encodeUrl("x+y"));
        // A character outside ASCII is percent-encoded as its UTF-8 bytes, two bytes here.
        assertEquals("%D8%B3", UrlBuilder.encodeUrl("\u0633"));
    }

    @Test
    public void theImageCacheHoldsBitmapsUpToItsSizeInKilobytes() {
        // The cache is read by reflection from the loader's mCache field, so the test checks the
        // same instance the app's requests fill.
        ImageLoader.ImageCache cache = ReflectionHelpers.getField(ResourceManager.getInstance().getImageLoader(), "mCache");
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // The budget is an eighth of the heap in kilobytes. A 1000x1000 ARGB_8888 bitmap takes
        // 4,000,000 bytes, about 3906 KB, so fits is how many whole bitmaps the budget holds.
        int fits = ((int) Runtime.getRuntime().maxMemory() / 1024 / 8) / (bitmap.getByteCount() / 1024);
        // This puts fits + 1 bitmaps, one more than fits, so something must be evicted: the first
        // one in goes, and the last one in stays.
        for (int i = 0; i <= fits; i++) cache.putBitmap("image" + i, bitmap);
        assertNull(cache.getBitmap("image0"));
        assertNotNull(cache.getBitmap("image" + fits));
    }

    @Test
    public void okClosesTheMessageDialogItBelongsTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showMessageDialog(activity, "first", "first", null);
        // Each showMessageDialog call overwrites the static field, so the first dialog is kept
        // here before the second call replaces it.
        Dialog first = DialogHelper.dialog;
        DialogHelper.showMessageDialog(activity, "second", "second", null);
        // OK on the older dialog must dismiss that dialog, not the one the static field now points
        // to.
        first.findViewById(R.id.OK).performClick();
        assertFalse(first.isShowing());
        assertTrue(DialogHelper.dialog.isShowing());
    }

    @Test
    public void aPushWithAnUnknownOrNoTypeStillShowsItsNotification() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "title");
        data.put("message", "message");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        for (String dataType : new String[] {null, "news"}) {
            // Notifications are cleared each round, so the count of 1 refers only to this round's
            // push.
            notifications.cancelAll();
            data.put("DataType", dataType);
            new NotificationHelper(context).showNotification(context, data);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        }
    }

    @Test
    public void aesValuesDecryptOnTheServerWithTheSameKey() throws Exception {
        // a key longer than 16 bytes is cut, so only its first 16 bytes matter
        String key = "0123456789abcdefXYZ";
        String sent = AesEncryptor.encrypt("09121234567", key);
        // The output holds no '+' or line break, so it can go into a URL on one line.
        assertFalse(sent.contains("+") || sent.contains("\n"));
        assertEquals("09121234567", StandInServer.decrypt(sent, "0123456789abcdef"));
        // The URL-encoded form, with %21 turned back into '!', still decrypts with the
        // 19-character key, because only its first 16 bytes are used.
        assertEquals("09121234567", StandInServer.decrypt(UrlBuilder.encodeUrl(sent).replace("%21", "!"), key));
        // Even a one-character key gives a non-empty result.
        assertTrue(AesEncryptor.encrypt("x", "k").length() > 0);
    }
}
