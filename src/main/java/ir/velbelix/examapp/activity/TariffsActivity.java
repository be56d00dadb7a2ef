/*
 * Shows a vertical list filled by InvoiceAdapter under a toolbar titled with the tariffs string;
 * the toolbar arrow finishes the activity. The options menu follows the other screens: settings is
 * consumed with no action, and profile and video_tutorial open their activities.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.InvoiceAdapter;
import ir.velbelix.examapp.network.MyApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TariffsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Holds this activity from onCreate onward and is handed to InvoiceAdapter as its context.
     */
    private Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calligraphy's default font is configured before setContentView so the inflated layout
        // uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_tariffs);

        recyclerView = findViewById(R.id.tariffRecyclerList);

        context = this;

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_white);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.tariffs));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The layout manager is built with the application context from MyApplication, while the
        // adapter receives the activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext(), LinearLayoutManager.VERTICAL, false));
        // With a fixed size, RecyclerView does not re-measure itself when adapter contents change;
        // this holds only while the list's own size does not depend on its items.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new InvoiceAdapter(context));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // settings returns true at once; profile and video_tutorial start their activity and then
        // return super's result.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.profile) {
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivity(profileIntent);
        }
        if(id == R.id.video_tutorial){
            Intent intentPlayer = new Intent(this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mediaLink", getString(R.string.tutorial_link));
            // VideoPlayerActivity reads the tutorial URL from this extra.
            intentPlayer.putExtras(bundle);
            intentPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentPlayer);
        }

        return super.onOptionsItemSelected(item);
    }

}
