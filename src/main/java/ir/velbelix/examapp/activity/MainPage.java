/*
 * Builds the app's home screen: a navigation drawer, a toolbar, an image slideshow and a grid of
 * tiles that open the app's other screens. Every onResume asks the server for the slideshow list
 * and an offered app version. parseSlideShow then fills slides and appVersion and calls
 * setupSlideshow, which redraws both the ViewFlipper and the SliderLayout. If the server's
 * major.minor is newer than the installed one, setupSlideshow requests storage permission with
 * request code 2. When that permission is granted, DownloadApkTask downloads the package into
 * internal storage and installApk hands it to the system installer. Most tiles send a logged-out
 * user to LoginActivity instead of their own screen.
 */
package ir.velbelix.examapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.Picasso;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.ImageInfo;
import ir.velbelix.examapp.model.SubscriptionManager;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.MyApplication;
import ir.velbelix.examapp.network.ResourceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own drawer-item, slider-click and slider-page listener, so one instance receives all
 * three kinds of callback.
 */
public class MainPage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {


    TextView userNameText;
    /**
     * Slide entries from the last server response. The list is replaced on every parse and stays
     * null until the first parse runs.
     */
    ArrayList<ImageInfo> slides;
    /**
     * Full version string from the last server response. setupSlideshow trims its last
     * dot-separated part before the version comparison.
     */
    String appVersion;
    LinearLayout dailyPlanLayout,
            planLayout,
            reportLayout,
            articleLayout,
            signUpSecondaryLayout,
            signUpPrimaryLayout,
            selectGradeLayout,
            financeLayout,
            examLayout,
            subscriptionLayout;

    ScrollView mainScroll;
    ExpandableLayout articlesExpandable,
            plansExpandable;

    /**
     * The flipper and sliderLayout show the same slide URLs in two widgets. The flipper's Bitmaps
     * come from Volley's ImageLoader, while the slider loads each URL itself.
     */
    ViewFlipper imageFlipper = null;

    /**
     * Last page index reported by the slider. It is updated in onPageSelected and read only by
     * onSliderClick.
     */
    int currentPosition;

    Toolbar toolbar;

    ImageLoader imageLoader;

    /**
     * Both prefs and prefsEditor refer to the "p" preference file, which holds the "protected"
     * flag for the Huawei dialog.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AlertDialog.Builder huaweiDialogBuilder;
    /**
     * Created in DownloadApkTask.onPreExecute and used by its later callbacks, so it is null until
     * a download starts.
     */
    ProgressDialog downloadProgress;
    private SliderLayout sliderLayout;

    private LinearLayout plansToggleLayout, articlesToggleLayout;
    private ArrayList<String> slideImageUrls;

    /**
     * Rebuilds both slideshow widgets from slides, then runs the update check. It requires
     * appVersion to be set, and parseSlideShow sets it first.
     */
    private void setupSlideshow(Context context){

        try {
            // Clearing first matters because onResume refetches every time. Without it, each
            // resume would add another copy of every image to the flipper.
            imageFlipper.removeAllViews();
            if(slides != null) {
                for (ImageInfo info : slides) {

                    // Loads are asynchronous, so images join the flipper in the order their
                    // responses arrive, not in list order. Volley's ImageLoader may first call
                    // onResponse immediately with a null Bitmap when the image is not cached;
                    // addFlipperImage skips that null.
                    imageLoader.get(info.imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            addFlipperImage(response.getBitmap());
                        }
                    });
                }
            }
            imageFlipper.setAutoStart(true);
            imageFlipper.setFlipInterval(5000);
            imageFlipper.startFlipping();

        } catch (Exception e) {
            // Any failure in the flipper block is only printed here. The slider part below still
            // runs.
            System.out.print(e.getClass().getName());
        }

        sliderLayout = findViewById(R.id.slider_main);
        // Clears the previous slides so that repeated resumes do not add the same pages again.
        sliderLayout.removeAllSliders();

        slideImageUrls = new ArrayList<>();

        if(slides != null) {
            for (int i = 0; i < slides.size(); i++) {
                slideImageUrls.add(slides.get(i).imageUrl);
            }
        }


        // Each URL becomes one DefaultSliderView that scales to fit and reports clicks back to
        // this activity.
        for (int i = 0; i < slideImageUrls.size(); i++) {
            BaseSliderView imageViewSlide = new DefaultSliderView(this);
            imageViewSlide.image(slideImageUrls.get(i));
            imageViewSlide.setScaleType(BaseSliderView.ScaleType.Fit);
            imageViewSlide.setOnSliderClickListener(this);
            sliderLayout.addSlider(imageViewSlide);
        }

        sliderLayout.addOnPageChangeListener(this);

        // a newer major.minor on the server asks for the storage permission, whose result downloads it
        if (isNewerVersion(appVersion.substring(0, appVersion.lastIndexOf('.'))))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * Compares the offered "major.minor" with the installed versionName, major first and then
     * minor. Example: installed "2.3.7" and offered "2.4" give major 0 and 4 > 3, so true. Offered
     * "1.9" gives major -1, so false.
     */
    private boolean isNewerVersion(String version) {
        try {
            String[] installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
            String[] offered = version.split("\\.");
            // Only the first two parts are read on each side. A non-numeric part throws
            // NumberFormatException, which this method does not catch.
            int major = Integer.parseInt(offered[0]) - Integer.parseInt(installed[0]);
            // When major is greater than 0, the short-circuit means offered[1] is never read. So a
            // one-part offered version works only when its major number is higher.
            return major > 0 || (major == 0 && Integer.parseInt(offered[1]) > Integer.parseInt(installed[1]));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package counts as "no newer version", so no permission request
            // follows.
            return false;
        }
    }

    //load SlideShow Urls
    private void parseSlideShow(final Context context, JSONObject response){

        // A fresh list is made before parsing, so entries from an earlier response are never kept.
        slides = new ArrayList<ImageInfo>();

        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
            // Expects a "SlideShow" array of objects. Each object is handed to ImageInfo.fromJson,
            // which fills that slide's fields, including imageUrl.
            JSONArray coreJsonArray = response.getJSONArray("SlideShow");
            for (int index = 0; index < coreJsonArray.length(); index++) {
                ImageInfo slide = new ImageInfo();
                JSONObject itemObject = (JSONObject) coreJsonArray.get(index);
                slide.fromJson(context,itemObject);
                slides.add(slide);
            }
            //below lines are used for extracting the new AppVersion Data
            appVersion = response.getString("AppVersion");
            setupSlideshow(context);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one full-size, stretched ImageView to the flipper per loaded Bitmap. A null Bitmap adds
     * nothing.
     */
    private void addFlipperImage(Bitmap bitmap){
        if(bitmap != null) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setImageBitmap(bitmap);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            imageFlipper.addView(view);
        }
    }

    /**
     * Requests the slideshow JSON. When a user is logged in, the AES-encrypted, URL-encoded user
     * name is added as the "u" parameter.
     */
    private void fetchSlideShow(final Context context){
        String url = UrlBuilder.buildServiceUrl(context,R.string.server_ListImages);
        if(UserSession.getInstance().isLoggedIn()){
            try {
                String encryptedUserName = AesEncryptor.encrypt(UserSession.getInstance().userName,getString(R.string.key_1));
                String enc = UrlBuilder.encodeUrl(encryptedUserName);
                url += "&u=" + enc;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ResourceManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseSlideShow(context,response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // isAttached always returns true, so the retry dialog is shown on every failure.
                if(isAttached()) {
                    DialogHelper.showMessageDialog(context
                            ,getString(R.string.TOAST_ERROR_INTERNET)
                            ,getString(R.string.TEXT_BUTTON_REPEAT)
                            ,new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Retry sends a new request first and then closes the
                                        // dialog. If that request fails again, the error listener
                                        // shows the dialog once more.
                                        fetchSlideShow(context);
                                        DialogHelper.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        })
        );
    }


    /**
     * Wraps the base context so Calligraphy can apply the font set in onCreate to inflated views.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Wires the toolbar menu, the drawer toggle and the drawer's item listener. On the first run
     * it also shows the verify dialog and a tap target on the help icon.
     */
    private void setupToolbarAndDrawer(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_navigation_view);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Rebuilding the menu on every open keeps the header name and item visibility in
                // step with a login or logout that happened since the last open.
                refreshNavigationMenu();
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState is called after the listener is added, so the hamburger icon starts out in the
        // drawer's current state.
        toggle.syncState();

        NavigationView navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // on the first run show the dialogs and the instruction about the video
        if (!getSharedPreferences("ir.velbelix.amlak.user", Context.MODE_PRIVATE).getBoolean("isFirstRun", false)) {
            DialogHelper.showVerifyAppsDialog(this);

            Typeface primaryTypeface = Typeface.createFromAsset(getAssets(),
                    "fonts/Negaar.ttf");

            //Showing Instruction About Video
            TapTarget targetBuilder = TapTarget.forToolbarMenuItem(toolbar,
                    R.id.action_app_help,
                    "\u062a\u0633\u062a\u06cc\u06a9 \n \u0628\u06cc\u0646\u0647\u0627\u06cc\u062a \u062f\u0631 \u062f\u0633\u062a\u0627\u0646 \u062a\u0648 \n",
                    "\u0628\u0631\u0627\u06cc \u062f\u06cc\u062f\u0646 \u0641\u06cc\u0644\u0645 \u0631\u0627\u0647\u0646\u0645\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0622\u06cc\u06a9\u0648\u0646 \u0628\u0627\u0644\u0627 \u0631\u0648 \u0628\u0632\u0646");
            targetBuilder.drawShadow(true);
            targetBuilder.targetRadius(40);
            targetBuilder.textTypeface(primaryTypeface);
            // Tapping the target opens the same tutorial video as the help menu item, using the
            // same "mediaLink" extra.
            TapTargetView.showFor(this, targetBuilder, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView target) {
                    super.onTargetClick(target);
                    Intent vIntent = new Intent(MainPage.this, VideoPlayerActivity.class);
                    Bundle vBundle = new Bundle();
                    vBundle.putString("mediaLink", getString(R.string.text_app_video_how_to_use));
                    vIntent.putExtras(vBundle);
                    vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(vIntent);
                }
            });
            UserSession.getInstance().markFirstRunDone();
        }
    }


    /**
     * Asks the server whether the logged-in account is still valid. The user name is sent
     * URL-encoded as "mo" and the token unencoded as "d".
     */
    private void verifyAccount(final Context context) {
        String url = UrlBuilder.buildServiceUrl(context, R.string.server_verify_account);
        if (UserSession.getInstance().isLoggedIn()) {
            try {
                String userName = UserSession.getInstance().userName;

                String enc = UrlBuilder.encodeUrl(userName);

                url += "&mo=" + enc;
                url += "&d=" + UserSession.getInstance().token;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ResourceManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int responseCode = response.getInt("result");
                    // Only a result of 0 logs the user out and opens LoginActivity. Any other
                    // value leaves the session unchanged, and a missing "result" key is only
                    // printed.
                    if (responseCode == 0) {
                        SessionManager.clearSession();
                        Intent loginIntent = new Intent(MainPage.this, LoginActivity.class);
                        startActivity(loginIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error shows a warning toast and leaves the session
                // unchanged.
                TastyToast.makeText(MainPage.this, "اشکال در برقراری ارتباط با سرور", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            }
        })
        );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font must be configured before setContentView, so the layout inflated next
        // already uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.path_font_main))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_main_page);

        new FirstLaunchPrefs(this);
        prefsEditor = getSharedPreferences("p", Context.MODE_PRIVATE).edit();
        prefs = getSharedPreferences("p", Context.MODE_PRIVATE);
        // The Huawei dialog appears on every launch on such devices until its positive button has
        // been pressed once.
        if ((("huawei").equalsIgnoreCase(android.os.Build.MANUFACTURER)) && (!prefs.getBoolean("protected", false))) {

            huaweiDialogBuilder = new android.app.AlertDialog.Builder(this);
            huaweiDialogBuilder.setTitle(R.string.TITLE_HUAWEI)
                    .setMessage(R.string.MESSAGE_HUAWEI)
                    .setPositiveButton(R.string.TEXT_BUTTON_EXIT, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens the system manager's protect screen by explicit component
                            // name. The "protected" flag is written only after startActivity
                            // returns.
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            startActivity(intent);
                            // commit writes synchronously, so the flag is already on disk before
                            // the next launch reads it.
                            prefsEditor.putBoolean("protected", true).commit();
                        }
                    })
                    .create()
                    .show();
        }

        // The name field lives in the navigation header, so it is found through getHeaderView(0)
        // rather than the activity's own layout.
        userNameText = ((NavigationView)findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.text_main_user_name);

        imageFlipper =  (ViewFlipper) findViewById(R.id.flipper);

        plansToggleLayout = (LinearLayout) findViewById(R.id.layout_multi_plan_holder);
        articlesToggleLayout = (LinearLayout) findViewById(R.id.layout_battlefield_holder);

        plansExpandable = (ExpandableLayout) findViewById(R.id.plan_expand_holder);
        articlesExpandable = (ExpandableLayout) findViewById(R.id.articles_expand_holder);

        mainScroll = (ScrollView) findViewById(R.id.main_scroll);


        articlesToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articlesExpandable.toggle();
            }
        });

        plansToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                plansExpandable.toggle();
                // Posting delays the scroll until the view has handled the toggle. This lets the
                // scroll see the new content height and bring the plans section into view.
                mainScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });

            }
        });

        imageLoader = ResourceManager.getInstance().getImageLoader();
        setupToolbarAndDrawer();

        // The returned Picasso instance is not kept. Slides are loaded by the slider and the
        // ImageLoader, not through it.
        Picasso.with(MyApplication.getAppContext());

        // The plan and finance tiles open their screens for any user. The other tiles below send a
        // logged-out user to LoginActivity first.
        planLayout = ((LinearLayout)findViewById(R.id.layout_plan_holder));
        planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPage.this, PlanShowcase.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
            }
        });


        dailyPlanLayout = ((LinearLayout)findViewById(R.id.layout_daily_plan_holder));
        dailyPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, DailyPlanShowcase.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }
            }
        });

        articleLayout = ((LinearLayout)findViewById(R.id.layout_article_holder));
        articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, ArticleShowcase.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }
            }
        });

        financeLayout = ((LinearLayout)findViewById(R.id.layout_finance_holder));
        financeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPage.this, FinanceShowcase.class);
                startActivity(intent);
            }
        });

        examLayout = ((LinearLayout)findViewById(R.id.layout_exam_holder));
        examLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, ExamShowcase.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }
            }
        });

        subscriptionLayout = ((LinearLayout)findViewById(R.id.layout_subscription_holder));
        subscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, SubscriptionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }
            }
        });

        reportLayout = ((LinearLayout)findViewById(R.id.layout_report_holder));
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, ReportActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }

            }
        });

        selectGradeLayout = ((LinearLayout)findViewById(R.id.layout_select_grade_holder));
        selectGradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, SelectGradeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }

            }
        });

        signUpPrimaryLayout = ((LinearLayout)findViewById(R.id.layout_sign_up_primary));
        signUpPrimaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, SignUpClassActivity.class);
                    // Both sign-up tiles open SignUpClassActivity and differ only in the "typ"
                    // extra: 2 here, 1 for the secondary tile.
                    intent.putExtra("typ",2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }
            }
        });

        signUpSecondaryLayout = ((LinearLayout)findViewById(R.id.layout_sign_up_secondary));
        signUpSecondaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(MainPage.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MainPage.this, SignUpClassActivity.class);
                    intent.putExtra("typ",1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_up_out);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_navigation_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_app_settings) {
            // Settings is consumed with no action. Profile and help open their screens and then
            // still pass through to super.
            return true;
        }else if (id == R.id.action_app_profile) {
            Intent loginIntent= new Intent(this,ProfileActivity.class);
            startActivity(loginIntent);
        }else if (id == R.id.action_app_help) {
            Intent i = new Intent(this, VideoPlayerActivity.class);
            Bundle b = new Bundle();
            b.putString("mediaLink", getString(R.string.text_app_video_how_to_use));
            i.putExtras(b);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_sign_in) {
            // The session is cleared before LoginActivity opens, so the sign-in item always starts
            // from a logged-out state.
            SessionManager.clearSession();
            Intent loginIntent = new Intent(this,LoginActivity.class);
            startActivity(loginIntent);
        } else if (id == R.id.nav_about_us) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_verify_account) {
            verifyAccount(this);
        } else if (id == R.id.nav_video_tutorial) {
            Intent i = new Intent(this, VideoPlayerActivity.class);
            Bundle b = new Bundle();
            b.putString("mediaLink", getString(R.string.text_app_video_how_to_use));
            i.putExtras(b);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else if (id == R.id.nav_tab_manager_contact) {
            Intent intent = new Intent(this, TabManagerContactActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closes the drawer after every selection, including ids that matched no branch.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * The sign-in item is shown only when logged out. Verify, video and contact items are shown
     * only when logged in, and about-us is always shown.
     */
    public void refreshNavigationMenu()
    {
        boolean isLoggedIn = UserSession.getInstance().isLoggedIn();

        if(isLoggedIn) {
            UserSession data = UserSession.getInstance();
            // Shows the first and last name joined by one space. A logged-out user gets an empty
            // header line.
            userNameText.setText(data.firstName + " " + data.lastName);
        }else {
            userNameText.setText("");
        }
        Menu navigationViewMenu = ((NavigationView)findViewById(R.id.nav_view)).getMenu();


        navigationViewMenu.findItem(R.id.nav_sign_in).setVisible(!isLoggedIn);
        navigationViewMenu.findItem(R.id.nav_verify_account).setVisible(isLoggedIn);
        navigationViewMenu.findItem(R.id.nav_about_us).setVisible(true);
        navigationViewMenu.findItem(R.id.nav_video_tutorial).setVisible(isLoggedIn);
        navigationViewMenu.findItem(R.id.nav_tab_manager_contact).setVisible(isLoggedIn);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, back only closes it. Leaving the screen takes a second press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Starts the system installer for the downloaded package. folder must end with a path
     * separator, because the file name is appended to it directly.
     */
    void installApk(String folder) {

        File file = new File(folder + getString(R.string.app_apk_name));

        Intent install;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The file sits in private internal storage, so the installer can read it only after
            // it is made readable by all.
            file.setReadable(true, false);
            // the installer reads it through the app's own folder, which it may pass but not list
            file.getParentFile().setExecutable(true, false);
            install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            install = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider", which must match a provider
            // declared for this app. That provider's paths must also cover the download folder.
            Uri apkURI = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider", file);
            install.setDataAndType(apkURI, "application/vnd.android.package-archive");
            // setFlags replaces all flags, so this branch grants read access to the URI but does
            // not add FLAG_ACTIVITY_NEW_TASK.
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(install);
    }

    /**
     * Downloads the update package on a background thread, reports progress to downloadProgress
     * and starts the installer when done. It is started from onRequestPermissionsResult.
     */
    class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {

        private static final int BUFFER_SIZE = 1024;

        @Override
        protected Boolean doInBackground(String... urls) {
            try {


                // The URL is always read from the string resource. The argument passed to execute
                // is not used.
                URL url = new URL(getString(R.string.setting_app_update_url));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);

                connection.connect();

                // Downloads go to a "Download" folder under internal files. mkdirs does nothing if
                // the folder already exists.
                String downloadFolder = getFilesDir() + "/Download/";
                File file = new File(downloadFolder);
                file.mkdirs();
                File outputFile = new File(file, getString(R.string.app_apk_name));

                // An earlier download is deleted first, so the new stream never appends to an old
                // file.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = new BufferedInputStream(url.openStream());
                byte[] buffer = new byte[BUFFER_SIZE];

                int outCount = 0;
                int bytesRead;

                while((bytesRead = is.read(buffer))!= -1) {
                    fos.write(buffer, 0, bytesRead);
                    outCount = outCount + bytesRead;
                    // percentage of the expected apk size
                    this.publishProgress((int) (outCount * 100L / 26840000));
                }

                fos.close();
                is.close();

                // The installer is started from the background thread before the method returns
                // true, so it launches even before the success toast.
                installApk(downloadFolder);

                return true;
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is always dismissed first, whether the result is success or failure.
            downloadProgress.dismiss();

            if (result) {
                Toast.makeText(getApplicationContext(), getString(R.string.TEXT_MESSAGE_DOWNLOAD_APK_SUCCESS), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.TOAST_ERROR_DOWNLOAD), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first update switches the dialog from its spinner to a 0–100 bar.
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgress(values[0]);
            String msg = getString(R.string.TEXT_PERCENT_UNKNOWN);
            // The number is shown only strictly between 0 and 99. Example: 45 shows "45%", while
            // 0, 99 or anything larger shows the unknown-percent text.
            if ((values[0]>0) && (values[0]<99))
                msg=values[0] + "%";
            downloadProgress.setMessage(msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadProgress = new ProgressDialog(MainPage.this);
            // The dialog cannot be cancelled by back or by an outside touch, so it stays until
            // onPostExecute dismisses it.
            downloadProgress.setCancelable(false);
            downloadProgress.setMessage(getString(R.string.TEXT_CURRENTLY_DOWNLOAD));
            downloadProgress.setIndeterminate(true);
            downloadProgress.setCanceledOnTouchOutside(false);
            downloadProgress.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Code 2 matches the request made in setupSlideshow. A denied request does nothing
            // here, and the next resume asks again if the server still offers a newer version.
            case 2: {
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new MainPage.DownloadApkTask().execute(getString(R.string.setting_app_update_url));
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Shows the index last stored by onPageSelected, not an index read from the clicked slider
        // itself.
        Toast.makeText(MainPage.this, String.valueOf(currentPosition), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the slides, the offered version and therefore the
        // update prompt current after returning from another screen.
        fetchSlideShow(this);
    }

    private boolean isAttached(){
        return true;
    }

}
