/*
 * Each of the nine buttons is found in onCreate and given this activity as its click listener.
 * onClick maps the clicked view's id to a target report activity and adds a Mode extra of 1 or 2
 * for the date, percentage and total-percent reports. Back navigation, from the toolbar arrow or
 * the system key, ends with custom animations. A tracking event is recorded on each creation, and
 * resume and pause are forwarded to the AdTrace SDK.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements OnClickListener itself, so one onClick serves every report button.
 */
public class ReportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each button field is assigned in onCreate. onClick reads their ids, so it relies on onCreate
     * having run first.
     */
    Button examListButton;

    Button totalStudyButton;
    Button dateStudyMode1Button;
    Button dateStudyMode2Button;

    Button percentStudyMode1Button;
    Button percentStudyMode2Button;

    Button totalPercentMode1Button;
    Button totalPercentButton2;
    Button studyButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Called after super.onBackPressed so the finishing activity uses these enter and leave
        // animations instead of the default transition.
        this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }

    @Override
    public void onClick(View view) {

        Intent startIntent;

        // Ids are compared through the fields, so each button's id comes from its layout, and the
        // first matching branch wins.
        if (view.getId() == examListButton.getId()) {

            // Start ReportExamList activity
            startIntent = new Intent(ReportActivity.this, ReportExamList.class);

        } else if (view.getId() == totalStudyButton.getId()) {

            // Start ReportTotalStudy activity
            startIntent = new Intent(ReportActivity.this, ReportTotalStudyActivity.class);

        } else if (view.getId() == dateStudyMode1Button.getId()) {

            // Start ReportDateStudy activity in mode 1
            startIntent = new Intent(ReportActivity.this, ReportDateStudyActivity.class);
            // The Mode value 1 or 2 is the only difference between the two date buttons. The
            // percentage and total-percent pairs use the same key and values.
            Bundle b = new Bundle();
            b.putInt("Mode", 1);
            startIntent.putExtras(b);

        } else if (view.getId() == dateStudyMode2Button.getId()) {

            // Start ReportDateStudy activity in mode 2
            startIntent = new Intent(ReportActivity.this, ReportDateStudyActivity.class);
            Bundle b = new Bundle();
            b.putInt("Mode", 2);
            startIntent.putExtras(b);

        } else if (view.getId() == percentStudyMode1Button.getId()) {

            // Start ReportPercentageStudy activity in mode 1
            startIntent = new Intent(ReportActivity.this, ReportPercentageStudyActivity.class);
            Bundle b = new Bundle();
            b.putInt("Mode", 1);
            startIntent.putExtras(b);

        } else if (view.getId() == percentStudyMode2Button.getId()) {

            // Start ReportPercentageStudy activity in mode 2
            startIntent = new Intent(ReportActivity.this, ReportPercentageStudyActivity.class);
            Bundle b = new Bundle();
            b.putInt("Mode", 2);
            startIntent.putExtras(b);

        } else if (view.getId() == totalPercentMode1Button.getId()) {

            // Start ReportTotalPercent activity in mode 1
            startIntent = new Intent(ReportActivity.this, ReportTotalPercentActivity.class);
            Bundle b = new Bundle();
            b.putInt("Mode", 1);
            startIntent.putExtras(b);

        } else if (view.getId() == totalPercentButton2.getId()) {

            // Start ReportTotalPercent activity in mode 2
            startIntent = new Intent(ReportActivity.this, ReportTotalPercentActivity.class);
            Bundle b = new Bundle();
            b.putInt("Mode", 2);
            startIntent.putExtras(b);

        } else if (view.getId() == studyButton.getId()) {

            startIntent = new Intent(ReportActivity.this, ReportStudyActivity.class);

        } else
            return;

        // Reached only when one of the nine branches set startIntent. A view that matches none of
        // them returns earlier and starts nothing.
        startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the medium font resource, unlike the profile and debit screens. initDefault
        // replaces the shared default, so screens created later inherit it unless they set their
        // own.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.fontName_medium))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_report);

        //Set up toolbar
        Toolbar tb = (Toolbar) findViewById(R.id.myToolbar);

        tb.setNavigationIcon(R.drawable.ic_arrow_back_primary_24);
        setSupportActionBar(tb);

        setTitle(getResources().getString(R.string.txtReport));

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the toolbar arrow through onBackPressed gives it the same transition as
                // the system back key.
                onBackPressed();
            }
        });

        examListButton = (Button) findViewById(R.id.examList);

        totalStudyButton = (Button) findViewById(R.id.total_study);

        dateStudyMode1Button = (Button) findViewById(R.id.studying_progress_date);
        dateStudyMode2Button = (Button) findViewById(R.id.studying_progress_date_1);

        percentStudyMode1Button = (Button) findViewById(R.id.studying_progress_percentage);
        percentStudyMode2Button = (Button) findViewById(R.id.studying_progress_percentage_1);

        totalPercentMode1Button = (Button) findViewById(R.id.total_progress_percent);
        totalPercentButton2 = (Button) findViewById(R.id.total_progress_percent_1);

        studyButton = (Button) findViewById(R.id.exercise_Studying);

        //OnClick listener
        examListButton.setOnClickListener(this);
        totalStudyButton.setOnClickListener(this);
        dateStudyMode1Button.setOnClickListener(this);
        dateStudyMode2Button.setOnClickListener(this);
        percentStudyMode2Button.setOnClickListener(this);
        percentStudyMode1Button.setOnClickListener(this);
        totalPercentMode1Button.setOnClickListener(this);
        totalPercentButton2.setOnClickListener(this);
        studyButton.setOnClickListener(this);

        //AdTrace SDK
        AdTrace.trackEvent(new AdTraceEvent("qfb2ls"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed with no action. Profile and help start their screens and then
            // return the superclass result.
            return true;
        } else if (id == R.id.action_profile) {
            Intent i = new Intent(this, ProfileActivity.class);
            startActivity(i);
        } else if (id == R.id.action_help) {

            Intent i = new Intent(ReportActivity.this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mediaLink", getString(R.string.help_video_reports));
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        // Resume and pause are forwarded to the AdTrace SDK so it sees the time this screen is in
        // the foreground.
        super.onResume();

        //AdTrace SDK
        AdTrace.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //AdTrace SDK
        AdTrace.onPause();
    }


}
