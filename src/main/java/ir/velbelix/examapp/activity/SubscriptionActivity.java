/*
 * Shows the user's remaining subscription sessions as a label and a coloured bar, and links to the
 * tariff list. onCreate logs an AdTrace event and queues a GET request carrying the encrypted user
 * name. parseSubscription then copies the reply into the shared SubscriptionManager singleton
 * (user info, tariffs, advantages) before updateView draws the result. The tariff button gets its
 * click listener only in updateView, so it does nothing until a reply has been parsed without
 * error. The tariffs and advantages filled here are also read by SubscriptionHelpActivity.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.SubscriptionManager;
import ir.velbelix.examapp.model.Tariff;
import ir.velbelix.examapp.model.TariffAdvantage;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Points at the SubscriptionManager singleton once a reply arrives; updateView reads it, so
     * updateView must run only after parseSubscription has set it.
     */
    private SubscriptionManager subscriptionInfo;
    private TextView countText;
    private TextView tariffButton;
    private LinearLayout progressContainer;
    /**
     * Set to this in onCreate and used inside the anonymous callbacks, where this would refer to
     * the listener.
     */
    private Context context;

    /**
     * UserSubscriptionInfo is parsed only when present and non-null; otherwise the singleton keeps
     * its earlier values. Tariffs and advantages are cleared before refilling, so repeated loads
     * do not duplicate them. A JSONException in either array leaves the lists partly filled and
     * skips updateView.
     */
    private void parseSubscription(JSONObject response) {
        subscriptionInfo = SubscriptionManager.getInstance();

        if (!isOnline()) {
            return;
        }
        try {
            if (!response.isNull("UserSubscriptionInfo")) {
                JSONObject jsonSubscriptionInfo = response.getJSONObject("UserSubscriptionInfo");
                subscriptionInfo.parseJson(jsonSubscriptionInfo);
            }

            subscriptionInfo.tariffs.clear();
            JSONArray jsonCategoryArray = response.getJSONArray("CategoryList");
            for (int i = 0; i < jsonCategoryArray.length(); i++) {
                Tariff tariff = new Tariff();
                JSONObject jsonCategory = (JSONObject) jsonCategoryArray.get(i);
                tariff.parseJson(jsonCategory);
                subscriptionInfo.tariffs.add(tariff);
            }

            subscriptionInfo.advantages.clear();
            JSONArray jsonAdvantageArray = response.getJSONArray("AdvantageList");
            for (int i = 0; i < jsonAdvantageArray.length(); i++) {
                TariffAdvantage advantage = new TariffAdvantage();
                JSONObject jsonAdvantage = (JSONObject) jsonAdvantageArray.get(i);
                advantage.parseJson(jsonAdvantage);
                SubscriptionManager.getInstance().advantages.add(advantage);
            }

            updateView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The session label is appended only when remain is non-zero, so zero reads as the plain label
     * followed by 0.
     */
    private void updateView() {
        if (subscriptionInfo.remain == 0) {
            countText.setText(getString(R.string.rem_subs_list) + " " + subscriptionInfo.remain);
        } else {
            countText.setText(getString(R.string.rem_subs_list) + " " + subscriptionInfo.remain + getString(R.string.session));
        }
        // The bar is drawn only when duration is non-zero, which also keeps the division below
        // from dividing by zero. Each unit is the container's measured width divided by duration
        // using integer division, and the bar spans remain units. For example, a 300 px container
        // with duration 7 gives 42 px per unit, and remain 3 gives a 126 px bar.
        if (subscriptionInfo.duration != 0) {
            // getMeasuredWidth is 0 until the container has been measured, in which case the bar
            // gets zero width.
            int width = progressContainer.getMeasuredWidth() / subscriptionInfo.duration;
            View view = new View(context);
            view.setBackgroundColor(context.getResources().getColor(R.color.key_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * subscriptionInfo.remain, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            // A new view is appended on every call; nothing here removes an earlier bar.
            progressContainer.addView(view);
        }
        tariffButton.setOnClickListener(this);
    }

    /**
     * If encryption throws, the exception is logged and the request is sent without the &u
     * parameter. The retry button in the error dialog calls this method again, and a failed
     * request leaves the current view as it is.
     */
    private void loadSubscription() {
        String url = UrlBuilder.buildUrl(context, R.string.GetCategorysubscriptionList);
        String userName = UserSession.getInstance().userName;
        try {
            userName = AesEncryptor.encrypt(userName, getString(R.string.secrett));
            url += "&u=" + userName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseSubscription(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isOnline()) {
                            DialogHelper.showMessageDialog(context,
                                    getString(R.string.no_server),
                                    getString(R.string.reload),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                loadSubscription();
                                                DialogHelper.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                });

        // The request goes on the app-wide queue from ResourceManager, and no handle to it is kept
        // for cancelling.
        ResourceManager.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Always true, so the error dialog is shown on every failed request.
     */
    private boolean isOnline() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // This activity is the click listener only for the tariff button, which is wired up in
        // updateView.
        if (view.getId() == tariffButton.getId()) {
            startActivity(new Intent(SubscriptionActivity.this, TariffsActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_main_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_subscription_info);
        // Event for Subscription tracking
        AdTraceEvent subsEvent = new AdTraceEvent("k1v2cq");
        // Sent once per creation of the activity, before the subscription data is loaded.
        AdTrace.trackEvent(subsEvent);

        countText = findViewById(R.id.subscription_info_layout_remain_txt);
        tariffButton = findViewById(R.id.activity_subscription_info_tariff_btn);
        progressContainer = findViewById(R.id.subscription_info_layout_progress_container);
        // Must be set before loadSubscription, which uses it to build the URL and show dialogs.
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_forward);
        setSupportActionBar(toolbar);
        SubscriptionActivity.this.setTitle(getResources().getString(R.string.menu_subs));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes this screen directly with finish.
                finish();
            }
        });

        loadSubscription();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sub_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.sub_menu_home) {
            // Home is consumed without any action, so this screen stays open.
            return true;
        }
        if (item.getItemId() == R.id.sub_menu_account) {
            Intent profileActivity = new Intent(this, ProfileActivity.class);
            startActivity(profileActivity);
        }
        // Unlike home, the account and support branches do not return, so the item then also
        // reaches the superclass handler.
        if (item.getItemId() == R.id.sub_menu_support) {
            Intent intentVideoPlayer = new Intent(this, VideoPlayerActivity.class);
            Bundle data = new Bundle();
            data.putString("mediaLink", getString(R.string.help_url));
            intentVideoPlayer.putExtras(data);
            intentVideoPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentVideoPlayer);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with AdTrace.onResume below, so the SDK sees when this screen leaves and
        // re-enters the foreground.
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdTrace.onResume();
    }
}
