/*
 * Exercises the contact screens (the DirectContact hub, the TabManagerContactActivity tabs,
 * ResponderList and Conversation) and PushMessagingService against a server started for each test.
 * It checks which responders load under each type, which screen each button opens with which
 * extras, and how messages are sent, retried and reached from notifications. setUp logs USER in by
 * writing the UserSession singleton's fields, then clears all six lists of the shared
 * ResponderRepository, Volley's response cache and DialogHelper.dialog, because each of these
 * outlives a single test. The helpers titles, count, row and texts read responder titles and row
 * texts from a RecyclerView after forcing a layout.
 */
package ir.velbelix.examapp.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StandInServer;
import ir.velbelix.examapp.AndroidHttp;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.Conversation;
import ir.velbelix.examapp.activity.DirectContact;
import ir.velbelix.examapp.activity.FinanceShowcase;
import ir.velbelix.examapp.activity.LoginActivity;
import ir.velbelix.examapp.activity.ResponderList;
import ir.velbelix.examapp.activity.TabManagerContactActivity;
import ir.velbelix.examapp.data.ResponderRepository;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.CustomViewPager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Responder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.PushMessagingService;
import ir.velbelix.examapp.network.ResourceManager;

/** Contact jobs: the contact hub, the contact tabs, a responder list, the chat and push messages. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    private static final String USER = "09121234567";
    /**
     * The user name carried by the first type-one responder: tapping row 0 of that list opens a
     * chat with it.
     */
    private static final String MATH = "09120001001";
    private StandInServer server;
    /**
     * The same singleton that the screens fill, so the test can read what they loaded.
     */
    private final ResponderRepository repository = ResponderRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        UserSession session = UserSession.getInstance();
        session.userName = USER;
        session.mobile = USER;
        // With isActive set, the hub's buttons open lists and chats; the guest test clears it to
        // see the redirect to login.
        session.isActive = true;
        for (List<Responder> list : Arrays.asList(repository.typeOneResponders, repository.typeTwoResponders,
                repository.typeThreeResponders, repository.typeOneSchoolResponders,
                repository.typeTwoSchoolResponders, repository.typeThreeSchoolResponders)) {
            list.clear();
        }
        // A responder reply cached by an earlier test would otherwise be served again and would
        // hide the server edits made in these tests.
        ResourceManager.getInstance().getRequestQueue().getCache().clear();
        // The retry test waits for DialogHelper.dialog to become non-null, so a dialog left over
        // from another test must not count.
        DialogHelper.dialog = null;
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    @Test
    public void contactHubLoadsRespondersByTypeAndOpensEachListAndTheAdminChat() throws Exception {
        // A type-4 responder is added; the exact lists below show it lands in none of the three
        // typed lists.
        server.db().getJSONArray("responders").put(new JSONObject().put("UserName", "09120004001")
                .put("Title", "مدیر سایت").put("ResponderType", 4).put("School", ""));
        DirectContact hub = Robolectric.buildActivity(DirectContact.class).setup().get();
        // Responders load asynchronously; once type one is filled, types two and three are
        // asserted at once, so all three come from the same reply.
        Waits.until(() -> !repository.typeOneResponders.isEmpty());
        assertEquals(Arrays.asList("مشاور ریاضی", "مشاور فیزیک"), titles(repository.typeOneResponders));
        assertEquals(Arrays.asList("مشاور برنامه‌ریزی"), titles(repository.typeTwoResponders));
        assertEquals(Arrays.asList("پشتیبانی فنی"), titles(repository.typeThreeResponders));

        int[] buttons = {R.id.first_button, R.id.second_button, R.id.third_button};
        // Button n opens ResponderList with ResponderType n and the button's own text as Title.
        for (int type = 1; type <= 3; type++) {
            TextView button = hub.findViewById(buttons[type - 1]);
            button.performClick();
            Intent open = shadowOf(hub).getNextStartedActivity();
            assertEquals(ResponderList.class.getName(), open.getComponent().getClassName());
            assertEquals(type, open.getIntExtra("ResponderType", 0));
            assertEquals(button.getText().toString(), open.getStringExtra("Title"));
        }
        hub.findViewById(R.id.chat_with_us_button).performClick();
        Intent chat = shadowOf(hub).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        // The chat with the site carries no UserName extra, unlike the responder chats.
        assertNull(chat.getStringExtra("UserName"));
    }

    @Test
    public void respondersAreTakenFromVolleysCacheForADayThenFetchedAgain() throws Exception {
        Robolectric.buildActivity(DirectContact.class).setup();
        Waits.until(() -> !repository.typeThreeResponders.isEmpty());
        // The responder is added after the first fetch, so it can appear only if the server is
        // asked again.
        server.db().getJSONArray("responders").put(new JSONObject().put("UserName", "09120003002")
                .put("Title", "پشتیبانی مالی").put("ResponderType", 3).put("School", ""));

        repository.typeThreeResponders.clear();
        Robolectric.buildActivity(DirectContact.class).setup();
        // No wait is used here: the second visit fills the list straight from Volley's cache,
        // which does not yet have the new responder.
        assertEquals(Arrays.asList("پشتیبانی فنی"), titles(repository.typeThreeResponders));

        Context context = RuntimeEnvironment.getApplication();
        String url = UrlBuilder.buildChatUrl(context, R.string.getresponders);
        Cache cache = ResourceManager.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        // Moving the entry's serverDate back 25 hours makes it more than a day old, so the third
        // visit fetches again and finds two type-three responders.
        entry.serverDate -= 25L * 60 * 60 * 1000;
        cache.put(url, entry);
        Robolectric.buildActivity(DirectContact.class).setup();
        Waits.until(() -> repository.typeThreeResponders.size() == 2);
        assertEquals(Arrays.asList("پشتیبانی فنی", "پشتیبانی مالی"), titles(repository.typeThreeResponders));
    }

    @Test
    public void guestsAreSentToLoginFromEveryHubButton() {
        UserSession.getInstance().isActive = false;
        for (int id : new int[] {R.id.first_button, R.id.second_button, R.id.third_button, R.id.chat_with_us_button}) {
            // A fresh hub is built for each button because the first redirect to login finishes
            // the hub.
            DirectContact hub = Robolectric.buildActivity(DirectContact.class).setup().get();
            hub.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
            assertTrue(hub.isFinishing());
        }
    }

    @Test
    public void contactTabsShowTheMenuWhoseButtonsOpenListsAndChatAndReloadsReplaceTheSchoolLists() throws Exception {
        // The tabs are opened twice and the same single school responder is expected each time, so
        // a reload must replace the school lists, not add to them.
        for (int visit = 0; visit < 2; visit++) {
            TabManagerContactActivity tabs = Robolectric.buildActivity(TabManagerContactActivity.class).setup().get();
            CustomViewPager pager = tabs.findViewById(R.id.viewpager_contact);
            // The pager's adapter and the menu buttons only exist after the asynchronous load, so
            // both are awaited.
            Waits.until(() -> pager.getAdapter() != null && tabs.findViewById(R.id.responderList) != null);
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals(Arrays.asList("مشاور دبیرستان البرز"), titles(repository.typeOneSchoolResponders));
            assertEquals(Arrays.asList("معاون آموزشی دبیرستان البرز"), titles(repository.typeTwoSchoolResponders));
            // The tab load also fills the general type-one list with its two responders.
            assertEquals(2, repository.typeOneResponders.size());

            int[] buttons = {R.id.responderList, R.id.secondaryList};
            for (int type = 1; type <= 2; type++) {
                tabs.findViewById(buttons[type - 1]).performClick();
                Intent open = shadowOf(tabs).getNextStartedActivity();
                assertEquals(ResponderList.class.getName(), open.getComponent().getClassName());
                assertEquals(type, open.getIntExtra("ResponderType", 0));
            }
            tabs.findViewById(R.id.conversation).performClick();
            assertEquals(Conversation.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void responderListShowsItsTypeAndOpensTheChatWithTheOneTapped() throws Exception {
        DirectContact hub = Robolectric.buildActivity(DirectContact.class).setup().get();
        Waits.until(() -> !repository.typeOneResponders.isEmpty());
        hub.findViewById(R.id.first_button).performClick();
        // ResponderList is built from the hub's own intent, so it receives ResponderType 1 and the
        // button's Title.
        ResponderList list = Robolectric.buildActivity(ResponderList.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_responder_list);
        assertEquals(Arrays.asList("مشاور ریاضی", "مشاور فیزیک"), texts(rows, R.id.conversation_item_btn));

        row(rows, 0).findViewById(R.id.conversation_item_btn).performClick();
        // The chat is started through the application context rather than the list activity, so
        // the application's shadow records it.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(MATH, chat.getStringExtra("UserName"));
        assertEquals("مشاور ریاضی", chat.getStringExtra("Title"));
    }

    @Test
    public void chatShowsTheConversationWithLineBreaksAndSentMessagesJoinItInOrder() throws Exception {
        // Without a UserName extra the chat is the user's own conversation with the site, which
        // has two seeded messages.
        Conversation chat = Robolectric.buildActivity(Conversation.class, new Intent().putExtra("Title", "پرسش و پاسخ"))
                .setup().get();
        RecyclerView rows = chat.findViewById(R.id.checkRecyclerView);
        Waits.until(() -> count(rows) == 2);
        assertEquals("سلام\nاز منوی برنامه‌ریزی، برنامه هفتگی را باز کنید.", texts(rows, R.id.bodyText).get(1));
        List<String> senders = texts(rows, R.id.titleText);
        // The two seeded messages show different sender titles.
        assertFalse(senders.get(0).equals(senders.get(1)));

        AndroidHttp.install();
        EditText input = chat.findViewById(R.id.messageInput);
        input.setText("ممنون\nپیدا کردم");
        // The attachment view sends the message; the input is cleared at once, before the server
        // replies.
        chat.findViewById(R.id.attachment).performClick();
        assertEquals("", input.getText().toString());
        Waits.until(() -> count(rows) == 3);
        assertEquals("ممنون\nپیدا کردم", texts(rows, R.id.bodyText).get(2));
        // The new message carries the same sender title as the first seeded message.
        assertEquals(senders.get(0), texts(rows, R.id.titleText).get(2));

        // the responder's conversation is another one: the message is not in it
        Conversation other = Robolectric.buildActivity(Conversation.class, new Intent().putExtra("UserName", MATH))
                .setup().get();
        RecyclerView otherRows = other.findViewById(R.id.checkRecyclerView);
        // MATH's conversation holds its single seeded message and not the one just sent.
        Waits.until(() -> count(otherRows) == 1);
        assertEquals("برای حد و پیوستگی چه کتابی خوب است؟", texts(otherRows, R.id.bodyText).get(0));
    }

    @Test
    public void aFailedSendIsRetriedWithTheTextTyped() throws Exception {
        Conversation chat = Robolectric.buildActivity(Conversation.class).setup().get();
        RecyclerView rows = chat.findViewById(R.id.checkRecyclerView);
        Waits.until(() -> count(rows) == 2);
        // the send fails on the server (its conversations are gone for a moment), then is retried
        Object stored = server.db().remove("conversations");
        ((EditText) chat.findViewById(R.id.messageInput)).setText("پیام دوباره");
        chat.findViewById(R.id.attachment).performClick();
        // The failed send shows a dialog that is kept in DialogHelper.dialog; the test waits until
        // it is showing.
        Waits.until(() -> DialogHelper.dialog != null && DialogHelper.dialog.isShowing());

        // The conversations are put back before the retry, so the retried send succeeds.
        server.db().put("conversations", stored);
        // Tapping message_str in the dialog retries; the retried message is the text typed before
        // the failure.
        DialogHelper.dialog.findViewById(R.id.message_str).performClick();
        Waits.until(() -> count(rows) == 3);
        assertEquals("پیام دوباره", texts(rows, R.id.bodyText).get(2));
    }

    @Test
    public void aPushReplyShowsItsNotificationWhichOpensThatChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // FirebaseApp.initializeApp throws if the default app already exists in this process, so
        // it is only called while none does.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Intent reply = null;
        // A "reply" push with MATH's code opens Conversation and a "status" push with an empty
        // code opens FinanceShowcase; both show the same title and text.
        for (String dataType : new String[] {"reply", "status"}) {
            // Notifications are cleared each round so exactly one is expected.
            notifications.cancelAll();
            service.onMessageReceived(push(dataType, "reply".equals(dataType) ? MATH : ""));
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals("پاسخ مشاور", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("پاسخ سوال شما رسید", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Android 12+ refuses a PendingIntent that names no mutability, which this host does not check
            assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());
            shown.get(0).contentIntent.send();
            // The PendingIntent's start is posted to the main looper, which is idled before
            // reading the started activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(("reply".equals(dataType) ? Conversation.class : FinanceShowcase.class).getName(),
                    opened.getComponent().getClassName());
            // Only the first round's intent, the reply, is kept for the chat opened below.
            if (reply == null) reply = opened;
        }
        assertEquals(MATH, reply.getStringExtra("UserName"));

        // Opening the chat from the notification's intent shows MATH's conversation, with its
        // single message.
        Conversation chat = Robolectric.buildActivity(Conversation.class, reply).setup().get();
        RecyclerView rows = chat.findViewById(R.id.checkRecyclerView);
        Waits.until(() -> count(rows) == 1);
        assertEquals("برای حد و پیوستگی چه کتابی خوب است؟", texts(rows, R.id.bodyText).get(0));
    }

    private static RemoteMessage push(String dataType, String code) {
        Bundle data = new Bundle();
        data.putString("title", "پاسخ مشاور");
        data.putString("message", "پاسخ سوال شما رسید");
        data.putString("DataType", dataType);
        data.putString("Code", code);
        // The payload keys are title, message, DataType and Code; the service builds the
        // notification and its target from these.
        return new RemoteMessage(data);
    }

    private static List<String> titles(List<Responder> responders) {
        List<String> titles = new ArrayList<>();
        for (Responder responder : responders) {
            titles.add(responder.title);
        }
        return titles;
    }

    private static int count(RecyclerView rows) {
        // Returns 0 before an adapter is attached, so waits can poll this without a null check.
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rows, int position) {
        // Measured 1080 wide with unbounded height and laid out 20000 tall, so every row gets a
        // view holder; otherwise findViewHolderForAdapterPosition returns null for rows never laid
        // out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, 20000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(rows); i++) {
            texts.add(((TextView) row(rows, i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
