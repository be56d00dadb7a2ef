/*
 * Shows one tab holding a MediaListFragment in a ViewPager, under a toolbar titled from the
 * launching intent. onCreate copies the Title, Code and CtgParent extras into public static fields
 * and passes the title to MediaRepository. Because the fields are static, every new instance
 * overwrites the values for all readers in the process. The toolbar arrow finishes the activity,
 * and the options menu opens the profile screen or plays the tutorial video in
 * VideoPlayerActivity.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.repository.MediaRepository;
import ir.velbelix.examapp.fragment.MediaListFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TabManagerActivity extends AppCompatActivity {

    /**
     * Static and public, so the most recent onCreate decides what any other class reads here; 0 is
     * also what the catch in onCreate falls back to.
     */
    public static int categoryCode = 0;
    public static String parentCategory = "";
    public static String title = "";

    private ViewPager viewPager;

    /**
     * Builds a fresh adapter on each call. All pages are added before setAdapter, because
     * ViewPager reads getCount when the adapter is attached and expects notifyDataSetChanged after
     * any later change.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new MediaListFragment(), "Tab 1");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i of
     * each list describes the same page, and getItem or getPageTitle throw for a position past the
     * end.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font configuration is set before setContentView so the layout inflated there already
        // uses the R.string.font path.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_tab_manager);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra and getIntExtra falls back to 0, so the
        // catch runs only if something in the block throws; it then resets all three fields
        // together.
        try {
            title = intent.getStringExtra("Title");
            MediaRepository.getInstance().setTitle(title);
            categoryCode = intent.getIntExtra("Code", 0);
            parentCategory = intent.getStringExtra("CtgParent");
        } catch (Exception ex) {
            categoryCode = 0;
            parentCategory = "";
            title = "";
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        // The toolbar shows this title because it became the support action bar on the line
        // before; a missing Title extra leaves it null here.
        setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed by returning true. profile and video_tutorial start their
        // activity and still return whatever super returns; the ids differ, so at most one branch
        // runs.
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
            // VideoPlayerActivity reads its URL from the mediaLink extra.
            bundle.putString("mediaLink", getString(R.string.tutorial_link));
            intentPlayer.putExtras(bundle);
            intentPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentPlayer);
        }

        return super.onOptionsItemSelected(item);
    }

}
