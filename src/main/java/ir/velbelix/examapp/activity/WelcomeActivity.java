/*
 * Runs the onboarding slideshow. On create it checks the first-launch flag; it then builds a
 * ViewPager over seven slide layouts with a row of dot indicators and Next and Skip buttons. Page
 * changes go through pageListener, which redraws the dots and relabels Next on the last slide.
 * Skip, or Next on the last slide, calls launchMainPage, which clears the first-launch flags,
 * starts MainPage and finishes. The inner adapter and updateDots both read slideLayouts, so that
 * array has to be filled before either is used.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.velbelix.examapp.R;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] slideLayouts;
    private Button skipButton, nextButton;
    private WelcomePagerAdapter pagerAdapter;
    private FirstLaunchPrefs launchPrefs;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured default font to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchPrefs = new FirstLaunchPrefs(this);

        // A stored false flag means the slides were already finished or skipped, so the user is
        // sent straight to the main page.
        if (!launchPrefs.isFirstTimeLaunch()) {
            launchMainPage();
            finish();
        }

        // Calligraphy's default font comes from the font_name string resource, and the fontPath
        // attribute can override it per view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_name)).setFontAttrId(R.attr.fontPath).build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE combined with LAYOUT_FULLSCREEN lets the slides draw under the status
            // bar, which makeStatusBarTransparent then makes see-through.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome_page);

        viewPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.skipButton);
        nextButton = findViewById(R.id.nextButton);

        // Array order is page order, and its length drives getCount, the number of dots and the
        // last-page check in pageListener.
        slideLayouts = new int[]{R.layout.welcome_slide0, R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3, R.layout.welcome_slide4, R.layout.welcome_slide5, R.layout.welcome_slide6};

        // Draws page 0 as active before any page-change event arrives; it needs slideLayouts
        // already set, because the dot count is taken from it.
        updateDots(0);
        makeStatusBarTransparent();

        pagerAdapter = new WelcomePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);

        skipButton.setOnClickListener(view -> launchMainPage());

        nextButton.setOnClickListener(v -> {
            // The target is the current page plus one. With seven slides and page 6 showing, 7 is
            // not below 7, so the main page opens instead.
            int nextItem = getItemPosition(1);

            if (nextItem < slideLayouts.length) viewPager.setCurrentItem(nextItem);
            else launchMainPage();
        });
    }

    /**
     * Rebuilds every dot on each call. Each dot first gets the inactive colour at index
     * currentPage, and then the current dot gets the active colour at the same index, so both
     * colour arrays need at least one entry per slide.
     */
    private void updateDots(int currentPage) {
        dotViews = new TextView[slideLayouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.active_dots);
        int[] colorsInactive = getResources().getIntArray(R.array.inactive_dots);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }

        // Skips indexing when there are no slides at all.
        if (dotViews.length > 0) dotViews[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItemPosition(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Only onPageSelected does any work; the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // called with the newly selected page
        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // The last index is length minus 1, where Next reads "start" and Skip is hidden. The
            // else branch restores both labels when the user swipes back from the last page.
            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Lets the transparent colour actually be drawn by asking the window to draw the system bar
     * backgrounds itself; this only runs on API 21 and above.
     */
    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void launchMainPage() {
        // Clears both flags before leaving, so the next onCreate takes the early exit to the main
        // page.
        launchPrefs.setFirstTimeLaunch(false);
        launchPrefs.setFirstTime(false);

        startActivity(new Intent(WelcomeActivity.this, MainPage.class));
        // Finishing removes the welcome screen from the back stack, so pressing Back on MainPage
        // does not return here.
        finish();
    }

    /**
     * Inner class that reads slideLayouts from the enclosing activity, so the page count always
     * matches the dot count.
     */
    public class WelcomePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The object that instantiateItem returns is the page view itself, so the identity
            // check is enough to match them.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched from the activity's system service on each call and stored
            // in the field.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates without attaching, adds the view to the pager by hand, and returns it as
            // the page key that destroyItem later removes.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        // removes a page's view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
