/*
 * Shows a menu screen with three buttons: one starts the exam list activity, and the other two
 * place a web-content fragment in a container that starts hidden, passing mode 1 or 2 in the
 * fragment's arguments. The two areas are switched only by visibility and are never removed, so
 * once a fragment is shown the button menu stays invisible until the activity ends. The toolbar
 * navigation icon and the system back key share one back path, which adds a slide animation. The
 * options menu opens the profile screen or a help video.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.fragment.WebUrlFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ExamShowcase extends AppCompatActivity {
    Button examListButton;
    Button onlineExamListButton;
    Button examHoldingButton;
    /**
     * Holds the fragment placed by the two mode buttons; it is GONE until one of them is pressed.
     */
    RelativeLayout fragmentContainer;
    /**
     * Button menu; it is set INVISIBLE once a fragment is shown, so it keeps its layout space.
     */
    LinearLayout mainContent;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the finish uses this animation pair instead of
        // the default transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets Calligraphy's default font before the layout is inflated, so the layout's views get
        // the light sans font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_name_sans_light)).setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_exam_showcase);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_message_reply);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.exam_showcase_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the toolbar navigation tap through the same back handling, including its
                // animation.
                onBackPressed();
            }
        });


        examListButton = findViewById(R.id.exam_list);
        onlineExamListButton = findViewById(R.id.exam_mode_1);
        examHoldingButton = findViewById(R.id.exam_mode_2);
        fragmentContainer = findViewById(R.id.content_frame);
        mainContent = findViewById(R.id.main_content);

        // Initial state: only the button menu is visible.
        fragmentContainer.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);

        examListButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(ExamShowcase.this, ExamList.class);
                ExamShowcase.this.startActivity(intent);
            }
        });

        onlineExamListButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Fragment fragment = new WebUrlFragment();
                Bundle args = new Bundle();
                // The fragment reads this mode from its arguments; the second button's handler is
                // the same except that it passes 2.
                args.putInt("mode", 1);
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = ExamShowcase.this.getSupportFragmentManager().beginTransaction();
                // Uses replace with the same container and tag, so pressing the other button swaps
                // the fragment instead of stacking a second one. The transaction is not added to
                // the back stack, so back leaves the activity rather than returning to the menu.
                fragmentTransaction.replace(R.id.content_frame, fragment, "WebUrl");
                fragmentTransaction.commit();
                fragmentContainer.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.INVISIBLE);
            }
        });

        examHoldingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Fragment fragment = new WebUrlFragment();
                Bundle args = new Bundle();
                args.putInt("mode", 2);
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = ExamShowcase.this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, "WebUrl");
                fragmentTransaction.commit();
                fragmentContainer.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.INVISIBLE);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu appear.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The tutorial item is consumed here and does nothing.
        if (id == R.id.tutorial_menu) {
            return true;
        }
        else if (id == R.id.profile_menu) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        }  else if (id == R.id.help_menu) {
            Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            // Passes the help link from resources under the mediaLink key, with
            // FLAG_ACTIVITY_NEW_TASK added.
            bundle.putString("mediaLink", getString(R.string.help));
            videoIntent.putExtras(bundle);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(videoIntent);

        }
        // The profile and help items fall through to the superclass result after starting their
        // activity.
        return super.onOptionsItemSelected(item);
    }

}
