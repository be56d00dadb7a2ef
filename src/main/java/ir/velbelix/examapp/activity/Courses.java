/*
 * Lists the courses under one grade as a grid, with no network call of its own. It reads
 * "gradeTitle" for the toolbar and "grade" from the intent, then filters the in-memory course list
 * of the MediaRepository singleton by parent. Matching courses go to a GradeAdapter, with 2
 * columns in portrait and 3 otherwise, and an empty result shows the empty-view text instead. A
 * session that is not logged in is sent to LoginActivity and this screen closes. AdTrace records
 * an event on creation and is told of each pause and resume.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.GradeAdapter;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.repository.MediaRepository;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Courses extends AppCompatActivity {
    private RecyclerView courseList;
    /**
     * Shared singleton that is only read here; its courses list must already hold data when this
     * screen opens, because nothing here loads it.
     */
    private MediaRepository courseRepository;
    private String gradeTitle;
    /**
     * Stays null when the intent has no "grade" extra.
     */
    private String grade;
    private TextView emptyView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_font))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_courses);
        // Records an AdTrace event each time this activity is created.
        AdTraceEvent event = new AdTraceEvent("YOUR_EVENT_TOKEN");
        AdTrace.trackEvent(event);

        courseRepository = MediaRepository.getInstance();
        courseList = findViewById(R.id.gradeList);
        emptyView = findViewById(R.id.txtEmptyView);

        Intent intent = getIntent();

        // The toolbar, its title and its back arrow are set up only when a gradeTitle is supplied;
        // otherwise no support action bar is set.
        if (intent.hasExtra("gradeTitle")) {
            gradeTitle = intent.getStringExtra("gradeTitle");
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar);
            setSupportActionBar(toolbar);
            setTitle(gradeTitle);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if (intent.hasExtra("grade")) {
            grade = intent.getStringExtra("grade");
        }

        // Any orientation other than portrait, including an undefined one, gets three columns.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            courseList.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            courseList.setLayoutManager(new GridLayoutManager(this, 3));
        }

        courseList.setHasFixedSize(true);
        courseList.setNestedScrollingEnabled(false);

        if (SessionManager.isLoggedIn()) {
            try {
                ArrayList<Category> courses = new ArrayList<>();

                for (Category course : courseRepository.courses){
                    // Matching is an exact, case-sensitive string comparison. With no "grade"
                    // extra, equals(null) is false for every course, so the empty view is shown. A
                    // course with a null parent throws here instead, and the catch leaves both the
                    // grid and the empty view unchanged.
                    if (course.parent.equals(grade)) {
                        courses.add(course);
                    }
                }
                if (courses.size() == 0) {
                    // The empty view is only ever made visible here, never hidden, so its starting
                    // visibility comes from the layout.
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    courseList.setAdapter(new GradeAdapter(this, courses, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // finish removes this screen from the back stack, so leaving the login screen does not
            // return to an empty course grid.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.profile_menu){
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.about_menu){
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mediaLink", this.getString(R.string.mediaGuideLinkUrl));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Profile and about clicks start their screens and then still pass the item to super; only
        // action_settings returns true directly.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to AdTrace so it can track the session; onResume below forwards the
        // resume.
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdTrace.onResume();
    }
}
