/*
 * Downloads the logged-in user's field, courses, phases, media, media accesses, grades and
 * packages in one JSON response, then shows either courses or grades in a grid. onCreate uses two
 * columns in portrait and three otherwise. If SessionManager reports a login it calls fetchData;
 * otherwise it opens LoginActivity and finishes. fetchData appends the encrypted, URL-encoded user
 * name and queues a GET request. The success handler empties and refills the lists of the
 * MediaRepository singleton, then calls setupAdapter. The error handler offers a retry dialog that
 * calls fetchData again. The options menu opens the profile screen or a demo video.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.GradeAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.CategoryMedia;
import ir.velbelix.examapp.model.CategoryPackage;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.Media;
import ir.velbelix.examapp.model.MediaPackage;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.repository.MediaRepository;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectGradeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Written from the parsed Field object in the response handler.
     */
    private String fieldTitle;
    /**
     * Singleton that the response handler fills and setupAdapter reads.
     */
    private MediaRepository studyRepository;
    private RecyclerView recyclerView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide animation as this screen closes, after the default back handling.
        overridePendingTransition(
                R.anim.activity_slide_in_right,
                R.anim.activity_slide_out_left
        );
    }

    /**
     * Returns true unconditionally, so the error handler always shows the retry dialog.
     */
    private boolean isConnected() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.grade_font_path))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_select_grade);


        AdTrace.trackEvent(new AdTraceEvent("cgin4h"));

        recyclerView = (RecyclerView) findViewById(R.id.reyclerView_select_grade);

        // Two grid columns in portrait, three in landscape or any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        }
        recyclerView.setHasFixedSize(true);

        studyRepository = MediaRepository.getInstance();

        if (SessionManager.isLoggedIn()) {
            UserSession acc = UserSession.getInstance();
            // An encryption exception is thrown before the request is queued, so in that case
            // nothing is sent and only the trace is printed.
            try {
                fetchData(this, acc.userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }


    }

    /**
     * Chooses the screen's content from the number of grades. Exactly one grade gives a title made
     * of the course label, a space and that grade's title (for a grade titled "A", "<course label>
     * A"), and an adapter given the courses with no grades. Zero or several grades give the
     * select-grade title and an adapter given the grades with no courses. Any exception is
     * swallowed, leaving the list as it was. It must run after grades is filled.
     */
    private void setupAdapter(Context context) {
        try {


            if (studyRepository.grades.size() == 1) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                setSupportActionBar(toolbar);
                toolbar.setTitle(getString(R.string.course)+" "+studyRepository.grades.get(0).title);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                // GradeAdapter receives two lists and exactly one of them is non-null; which one
                // is filled tells the adapter which list to show.
                recyclerView.setAdapter(new GradeAdapter(this, studyRepository.courses, null));



            } else {
                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                setSupportActionBar(toolbar);
                toolbar.setTitle(getString(R.string.select_grade));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                recyclerView.setAdapter(new GradeAdapter(this, null, studyRepository.grades));

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Declares the encryption exceptions so that callers decide what to do: onCreate prints them,
     * and the retry click prints them too.
     */
    private void fetchData(final Context context, final String userName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String requestURL = UrlBuilder.buildUrl(context, R.string.server_media_and_grade);

        // Here the ciphertext goes through UrlBuilder.encodeUrl before being appended, unlike in
        // the study report request.
        requestURL += "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(userName, getString(R.string.aes_secret_key)));

        ResourceManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, requestURL, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // clear records
                studyRepository.courses.clear();
                studyRepository.grades.clear();
                JSONObject currentField;
                try {
                    // If "Field" is missing, getJSONObject throws, nothing else is parsed, courses
                    // and grades stay empty, and setupAdapter is not called.
                    currentField = jsonObject.getJSONObject("Field");

                    // Each pass parses the same Field object, so the result equals one parse. The
                    // pass count is the object's key count, so an empty Field leaves field and
                    // fieldTitle unchanged.
                    for (int i = 0; i < currentField.length(); i++) {
                        Category category = new Category();
                        category.parseJson(context, currentField);
                        fieldTitle = category.title;

                        // Copies values into the repository's existing field object instead of
                        // replacing it, so that object must already exist.
                        studyRepository.field.lang = category.lang;
                        studyRepository.field.title = category.title;
                        studyRepository.field.parent = category.parent;
                        studyRepository.field.picture = category.picture;
                        studyRepository.field.code = category.code;
                        studyRepository.field.priority = category.priority;
                    }

                    // ایجاد لیست پایه های تحصیلی
                    JSONArray jsonArray = jsonObject.getJSONArray("CourseList");
                    // Courses keep the order of the CourseList array, which is the order the
                    // single-grade case shows them in.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Category category = new Category();
                        category.parseJson(context, (JSONObject) jsonArray.get(i));
                        // add to the list
                        studyRepository.courses.add(category);
                    }


                    // ایجاد لیست فازها
                    studyRepository.phases.clear();
                    JSONArray phaseArray = jsonObject.getJSONArray("PhaseList");
                    for (int i = 0; i < phaseArray.length(); i++) {
                        Category phase = new Category();
                        phase.parseJson(context, (JSONObject) phaseArray.get(i));
                        //add to the list
                        studyRepository.phases.add(phase);
                    }

                    // ایجاد لیست مدیاها
                    studyRepository.medias.clear();
                    JSONArray mediaArray = jsonObject.getJSONArray("MediaList");
                    for (int i = 0; i < mediaArray.length(); i++) {
                        Media media = new Media();
                        media.parseJson(context, (JSONObject) mediaArray.get(i));
                        //add to the list
                        studyRepository.medias.add(media);
                    }

                    studyRepository.userMediaAccesses.clear();
                    JSONArray mediaAccessArray = jsonObject.getJSONArray("UserMediaAccessList");
                    for (int i = 0; i < mediaAccessArray.length(); i++) {
                        CategoryMedia mediaAccess = new CategoryMedia();
                        mediaAccess.parseJson(context, (JSONObject) mediaAccessArray.get(i));
                        studyRepository.userMediaAccesses.add(mediaAccess);

                    }


                    // ایجاد لیست گرید
                    JSONArray jsonGradeArray = jsonObject.getJSONArray("Grade");
                    // The number of grades parsed here decides which branch setupAdapter takes.
                    for (int i = 0; i < jsonGradeArray.length(); i++) {
                        Group grade = new Group();

                        grade.parseJson(context, (JSONObject) jsonGradeArray.get(i));
                        //added to arrayList
                        studyRepository.grades.add(grade);
                    }

                    studyRepository.packages.clear();
                    JSONArray packageListArray = jsonObject.getJSONArray("PackageList");
                    for (int i = 0; i < packageListArray.length(); i++) {
                        CategoryPackage categoryPackage = new CategoryPackage();
                        // Unlike the other models, packages are parsed without a context.
                        categoryPackage.parseJson((JSONObject) packageListArray.get(i));

                        studyRepository.packages.add(categoryPackage);
                    }


                    studyRepository.mediaPackages.clear();
                    JSONArray mediaPackageArray = jsonObject.getJSONArray("MediaPackageList");
                    for (int i = 0; i < mediaPackageArray.length(); i++) {
                        MediaPackage mediaPackage = new MediaPackage();
                        mediaPackage.parseJson((JSONObject) mediaPackageArray.get(i));

                        studyRepository.mediaPackages.add(mediaPackage);
                    }


                    // Reached only when every array key above is present, so any missing key
                    // leaves the grid unchanged.
                    setupAdapter(context);

                } catch (JSONException e) {
                    // Only the exception's class name is printed, with no message or stack trace.
                    System.out.print(e.getClass().getName());

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (isConnected()) {
                    // The dialog's button retries with the same context and user name captured by
                    // this call.
                    DialogHelper.showMessageDialog(context, getString(R.string.connection_failed), getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                // Queues a fresh request and dismisses the dialog at once, before
                                // its response arrives; another failure opens a new dialog.
                                fetchData(context, userName);

                                DialogHelper.dismiss();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
            }
        }));


    }

    /**
     * Required by View.OnClickListener; it does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_grade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_live_stream) {
            return true;
        }

        // After starting the profile screen, control falls through to the superclass handler.
        if (id == R.id.action_profile) {
            Intent intent = new Intent(SelectGradeActivity.this, ProfileActivity.class);
            startActivity(intent);
        }

        if (id == R.id.action_load_demo) {

            // Plays the sample media link from resources in the video player.
            Intent intent = new Intent(SelectGradeActivity.this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("mediaLink", getString(R.string.media_uri_sample));
            intent.putExtras(bundle);
            // Starts the player in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // trace pause session
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // trace resume session
        AdTrace.onResume();


    }
}
