package ir.velbelix.examapp.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Payments;
import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.ArticleShowcase;
import ir.velbelix.examapp.activity.ChooseBank;
import ir.velbelix.examapp.activity.ConsultingLinks;
import ir.velbelix.examapp.activity.Conversation;
import ir.velbelix.examapp.activity.Courses;
import ir.velbelix.examapp.activity.FinanceShowcase;
import ir.velbelix.examapp.activity.PdfViewActivity;
import ir.velbelix.examapp.activity.Phases;
import ir.velbelix.examapp.activity.SelectGradeActivity;
import ir.velbelix.examapp.activity.TabManagerActivity;
import ir.velbelix.examapp.activity.VideoPlayerActivity;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.repository.MediaRepository;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    private static final String USER = "09121234567";  // field 1 (two grades), 150,000 toman of credit

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The repository is a singleton that outlives each test. Its cached grades, courses,
        // phases, medias and access records are emptied so every screen fetches from this test's
        // server.
        MediaRepository repository = MediaRepository.getInstance();
        repository.grades.clear();
        repository.courses.clear();
        repository.phases.clear();
        repository.medias.clear();
        repository.userMediaAccesses.clear();
        UserSession session = UserSession.getInstance();
        session.userName = USER;
        session.location = 1;
        // Location 1 is where the special item stays locked until it is paid for, which the
        // payment test relies on.
        session.markActive();
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    /** The list's row at that position, once the list has laid it out. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // The null check covers lists whose adapter is not set yet. The fixed-size layout then
        // creates view holders for the visible rows.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the next intent started through the activity itself.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Media rows start their viewer or payment screen through the application. Their intents are
     * therefore read from the application's shadow, not the activity's.
     */
    private static Intent nextFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gradeLeadsThroughCoursesAndPhasesToTheCourseMediaTabs() throws Exception {
        SelectGradeActivity grades = Robolectric.buildActivity(SelectGradeActivity.class).setup().get();
        RecyclerView gradeList = grades.findViewById(R.id.reyclerView_select_grade);
        // the user's field has two grades; the second is دوازدهم (code 12)
        row(gradeList, 1).findViewById(R.id.grade_item_btn).performClick();
        // The grade extra joins the field code and the grade code with an underscore, here 1_12.
        Intent toCourses = next(grades);
        assertEquals(Courses.class.getName(), toCourses.getComponent().getClassName());
        assertEquals("1_12", toCourses.getStringExtra("grade"));

        Courses courses = Robolectric.buildActivity(Courses.class, toCourses).setup().get();
        RecyclerView courseList = courses.findViewById(R.id.gradeList);
        // The two courses are counted right after setup, with no wait.
        assertEquals(2, courseList.getAdapter().getItemCount());
        row(courseList, 0).findViewById(R.id.grade_item_btn).performClick();
        Intent toPhases = next(courses);
        assertEquals(Phases.class.getName(), toPhases.getComponent().getClassName());

        Phases phases = Robolectric.buildActivity(Phases.class, toPhases).setup().get();
        // Tapping the first phase's container opens the tabs screen for that phase.
        row(phases.findViewById(R.id.phaseList), 0).findViewById(R.id.levelItemContainer).performClick();
        Intent toTabs = next(phases);
        assertEquals(TabManagerActivity.class.getName(), toTabs.getComponent().getClassName());
        // The tabs screen gets the course path with the course code added, 1_12_101, and phase
        // code 1.
        assertEquals("1_12_101", toTabs.getStringExtra("CtgParent"));
        assertEquals(1, toTabs.getIntExtra("Code", 0));

        TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, toTabs).setup().get();
        // The tab lists appear only after setup, so the test waits until the first one can be
        // found.
        Waits.until(() -> tabs.findViewById(R.id.recyclerViewUsual) != null);
        // first phase of فیزیک: one PDF, one video and one special item; the second phase's PDF is not there
        assertEquals(1, ((RecyclerView) tabs.findViewById(R.id.recyclerViewUsual)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) tabs.findViewById(R.id.recyclerViewCompetition)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) tabs.findViewById(R.id.recyclerViewSpecial)).getAdapter().getItemCount());

        // a field with a single grade lists that grade's courses at once
        UserSession.getInstance().userName = "09197654321";
        // Only the user name changes; the session stays active and at location 1.
        SelectGradeActivity single = Robolectric.buildActivity(SelectGradeActivity.class).setup().get();
        RecyclerView singleList = single.findViewById(R.id.reyclerView_select_grade);
        // For this user, row 1 is a course, not a grade. Tapping it goes straight to Phases with
        // the field and grade path 3_31.
        row(singleList, 1).findViewById(R.id.grade_item_btn).performClick();
        assertEquals(2, singleList.getAdapter().getItemCount());
        Intent toSinglePhases = next(single);
        assertEquals(Phases.class.getName(), toSinglePhases.getComponent().getClassName());
        assertEquals("3_31", toSinglePhases.getStringExtra("ParentCode"));
    }

    /**
     * Builds the intent Phases would send to open the tabs screen for a phase code within a course
     * path.
     */
    private static Intent tabs(int phase, String course) {
        return new Intent(RuntimeEnvironment.getApplication(), TabManagerActivity.class)
                .putExtra("Title", "فیزیک").putExtra("Code", phase).putExtra("CtgParent", course);
    }

    /**
     * Returns the media_item_btn of a row in one of the activity's lists, after row has waited for
     * the list and laid it out.
     */
    private static View button(Activity activity, int list, int position) throws InterruptedException {
        return row(activity.findViewById(list), position).findViewById(R.id.media_item_btn);
    }

    @Test
    public void freeOrBoughtMediaOpenAndOthersLeadToPaymentWithPriceAndMode() throws Exception {
        TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, tabs(1, "1_12_101")).setup().get();
        button(tabs, R.id.recyclerViewUsual, 0).performClick();
        // The free PDF opens its viewer with media_dir_url joined to the item's own path.
        Intent free = nextFromApp();
        assertEquals(PdfViewActivity.class.getName(), free.getComponent().getClassName());
        assertEquals(tabs.getString(R.string.media_dir_url) + "/pdf/physics-1.pdf", free.getStringExtra("mediaLink"));

        button(tabs, R.id.recyclerViewCompetition, 0).performClick();
        // The locked video leads to payment, with its own code 1002 as invoice, its price of
        // 50,000 and mode 1.
        Intent locked = nextFromApp();
        assertEquals(ChooseBank.class.getName(), locked.getComponent().getClassName());
        assertEquals(1002, locked.getLongExtra("invoiceCode", 0));
        assertEquals(50000, locked.getDoubleExtra("prepaid", 0), 0);
        assertEquals(1, locked.getIntExtra("mode", 0));

        // paid from the user's credit: the next visit loads the purchase and the video opens
        assertTrue(Payments.pay(server, USER, 1, 1002, 50000));
        MediaRepository.getInstance().medias.clear();
        tabs = Robolectric.buildActivity(TabManagerActivity.class, tabs(1, "1_12_101")).setup().get();
        button(tabs, R.id.recyclerViewCompetition, 0).performClick();
        Intent bought = nextFromApp();
        assertEquals(VideoPlayerActivity.class.getName(), bought.getComponent().getClassName());
        assertEquals(tabs.getString(R.string.media_dir_url) + "/video/physics-1.mp4", bought.getStringExtra("mediaLink"));

        // the special item is still locked; only users outside location 1 open it unpaid
        button(tabs, R.id.recyclerViewSpecial, 0).performClick();
        assertEquals(ChooseBank.class.getName(), nextFromApp().getComponent().getClassName());
        // The location is changed on the live session without rebuilding the screen, so the row
        // reads the new value when tapped.
        UserSession.getInstance().location = 2;
        button(tabs, R.id.recyclerViewSpecial, 0).performClick();
        assertEquals(PdfViewActivity.class.getName(), nextFromApp().getComponent().getClassName());
    }

    @Test
    public void aMediaListViewRecreatedWhileItsFetchIsPendingListsEachItemOnce() throws Exception {
        TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, tabs(1, "1_12_101")).setup().get();
        AtomicInteger replies = new AtomicInteger();
        // Counts every request the shared queue finishes from here on. The listener is removed
        // afterwards so it does not stay on the queue for later tests.
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) replies.incrementAndGet();
        };
        RequestQueue queue = ResourceManager.getInstance().getRequestQueue();
        queue.addRequestEventListener(counter);
        // the view is made twice before any reply is in: each asks the server for the media
        MediaRepository.getInstance().medias.clear();
        Fragment list = tabs.getSupportFragmentManager().getFragments().get(0);
        for (int i = 0; i < 2; i++) {
            // Each detach and attach, run at once through commitNow, tears down and rebuilds the
            // fragment's view. With medias empty, two rounds make two fetches.
            tabs.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
            tabs.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        }
        Waits.until(() -> replies.get() == 2);
        queue.removeRequestEventListener(counter);
        // Once both replies are in, the usual list has to hold its one PDF once, not once per
        // reply.
        assertEquals(1, ((RecyclerView) tabs.findViewById(R.id.recyclerViewUsual)).getAdapter().getItemCount());
    }

    @Test
    public void videoPlaysTheServersFileAndABadLinkStopsTheSpinner() throws Exception {
        Intent good = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("mediaLink", RuntimeEnvironment.getApplication().getString(R.string.media_uri_sample));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, good).setup().get();
        ProgressBar spinner = player.findViewById(R.id.progressBar);
        // The test waits for the spinner to go GONE as the sign that loading has ended.
        Waits.until(() -> spinner.getVisibility() == View.GONE);
        // The player is read from the activity's private field named player. Its duration should
        // match the one-second file within 100 ms, with no error recorded.
        Player played = ReflectionHelpers.getField(player, "player");
        assertEquals(1000, played.getDuration(), 100);  // the server's one-second video
        assertNull(played.getPlayerError());

        Intent bad = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("mediaLink", RuntimeEnvironment.getApplication().getString(R.string.media_dir_url) + "/none.mp4");
        VideoPlayerActivity broken = Robolectric.buildActivity(VideoPlayerActivity.class, bad).setup().get();
        ProgressBar brokenSpinner = broken.findViewById(R.id.progressBar);
        Waits.until(() -> brokenSpinner.getVisibility() == View.GONE);
        Player failed = ReflectionHelpers.getField(broken, "player");
        // For the missing file the spinner also goes away, and the player records an error some
        // time after.
        Waits.until(() -> failed.getPlayerError() != null);
    }

    @Test
    public void pdfViewerFetchesTheLinkedFileAndABadLinkClosesIt() throws Exception {
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), PdfViewActivity.class)
                .putExtra("mediaLink", RuntimeEnvironment.getApplication().getString(R.string.media_dir_url) + "/none.pdf");
        PdfViewActivity broken = Robolectric.buildActivity(PdfViewActivity.class, bad).setup().get();
        // A link the server cannot serve makes the viewer finish itself.
        Waits.until(broken::isFinishing);

        // PdfRenderer has no implementation under Robolectric, so the looper is not run once the
        // file is in: the test checks the viewer got the item's own file
        Intent good = new Intent(RuntimeEnvironment.getApplication(), PdfViewActivity.class)
                .putExtra("mediaLink", RuntimeEnvironment.getApplication().getString(R.string.media_dir_url) + "/pdf/physics-1.pdf");
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, good).create().get();
        byte[] served;
        // Reads the bytes the server is expected to send for this PDF from the backend's own
        // resource.
        try (InputStream in = backend.Media.class.getResourceAsStream("media/lesson.pdf")) {
            served = in.readAllBytes();
        }
        File file = new File(viewer.getCacheDir(), "media.pdf");
        // Polls the cache file every 20 ms until it is at least as long as the served bytes,
        // giving up after 500 tries, about ten seconds. A short file then fails the byte
        // comparison below.
        for (int i = 0; i < 500 && file.length() < served.length; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void consultingOpensItsFourEntriesAndListsOnlyItsCategorysMedia() throws Exception {
        ArticleShowcase showcase = Robolectric.buildActivity(ArticleShowcase.class).setup().get();
        // Rules opens ConsultingLinks with category 2 and status opens it with category 1;
        // conversation and finance open their own screens.
        showcase.findViewById(R.id.item_rules).performClick();
        Intent rules = next(showcase);
        assertEquals(ConsultingLinks.class.getName(), rules.getComponent().getClassName());
        assertEquals(2, rules.getIntExtra("Code", 0));
        showcase.findViewById(R.id.item_status).performClick();
        Intent status = next(showcase);
        assertEquals(1, status.getIntExtra("Code", 0));
        showcase.findViewById(R.id.item_conversation).performClick();
        assertEquals(Conversation.class.getName(), next(showcase).getComponent().getClassName());
        showcase.findViewById(R.id.item_finance).performClick();
        assertEquals(FinanceShowcase.class.getName(), next(showcase).getComponent().getClassName());

        // category 2: a PDF and a video, each row styled by its own type
        ConsultingLinks links = Robolectric.buildActivity(ConsultingLinks.class, rules).setup().get();
        RecyclerView list = links.findViewById(R.id.list_links);
        // Row 1 is fetched first so both rows are in before either is read. The PDF row shows
        // ic_pdf and the video row ic_video_media, and the locked video leads to payment when
        // tapped.
        View video = row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_pdf, icon(row(list, 0)));
        assertEquals(R.drawable.ic_video_media, icon(video));
        video.findViewById(R.id.media_item_btn).performClick();
        assertEquals(ChooseBank.class.getName(), next(links).getComponent().getClassName());

        // category 1 plays every item as a video, whatever its type
        links = Robolectric.buildActivity(ConsultingLinks.class, status).setup().get();
        RecyclerView statusList = links.findViewById(R.id.list_links);
        // Category 1 has a single item, and tapping it opens the video player.
        row(statusList, 0).findViewById(R.id.media_item_btn).performClick();
        assertEquals(1, statusList.getAdapter().getItemCount());
        assertEquals(VideoPlayerActivity.class.getName(), next(links).getComponent().getClassName());
    }

    /**
     * Returns the resource id that the row's icon drawable was created from, as Robolectric's
     * drawable shadow records it, so tests can compare it with R.drawable ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }
}
