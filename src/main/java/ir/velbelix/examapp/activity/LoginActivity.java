/*
 * Collects a phone number, checks it locally, and sends it to the login API along with the stored
 * push registration id and a new five-digit confirmation code. A tap on the login button runs
 * setupPushReceiver, which loads registrationId from preferences, and then attemptLogin, which
 * starts a LoginTask whose Volley callbacks all end in handleResult. The loginTask field also
 * works as an in-flight guard: it is set when a request starts and cleared in handleResult, so
 * only one request runs at a time. On State 0 or -3 the code goes to LoginConfirmActivity in the
 * "rand" extra; sign-up opens SignUpActivity only while a network is connected.
 */
package ir.velbelix.examapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sdsmdg.tastytoast.TastyToast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.network.ResourceManager;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    /**
     * Non-null while a login request is pending; attemptLogin returns early in that case, and
     * handleResult resets it to null.
     */
    private LoginTask loginTask = null;
    TextView phoneInput;
    Button loginButton;
    Button signUpButton;
    View loginForm;
    View progressOverlay;
    /**
     * Filled by loadRegId from the "ah_firebase" preferences, and null when nothing is stored
     * under "regId".
     */
    String registrationId;
    /**
     * Copy of the last code made in LoginTask.send, which handleResult forwards as the "rand"
     * extra; it stays 0 until a code has been generated.
     */
    int randomCode = 0;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Making the overlay visible before the fade starts is what lets a fade-in from alpha
            // 0 be seen at all.
            progressOverlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            progressOverlay.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressOverlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressOverlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            loginForm.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Accepts exactly 11 digits that start with "09". For example "09123456789" matches, while
     * "9123456789" (10 digits) and "+989123456789" do not.
     */
    private boolean isValidPhone(String phone) {
        return (phone.matches("^09[0-9]{9}$"));
    }

    /**
     * Validates the phone field, then either shows an error on the field and focuses it, or shows
     * progress and starts a LoginTask with the current registrationId.
     */
    private void attemptLogin() {
        // A pending request blocks new attempts, so repeated taps send only one request.
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        phoneInput.setError(null);

        // Store values at the time of the login attempt.
        String phone = phoneInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The empty check comes first, so an empty field gets the empty-phone message instead of
        // the format message.
        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(getString(R.string.empty_phone));
            focusView = phoneInput;
            cancel = true;
        } else if (!isValidPhone(phone)) {
            phoneInput.setError(getString(R.string.error_phone_input));
            focusView = phoneInput;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because both error branches set the two
        // together.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            loginTask = new LoginTask(phone, registrationId);
            loginTask.send();
        }
    }

    /**
     * Returns true if the mobile or the Wi-Fi network reports CONNECTED. Any other network type
     * counts as unavailable. When offline it shows the error toast itself and returns false, so
     * callers need not show their own message.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            TastyToast.makeText(LoginActivity.this, "\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0646\u0627\u0645 \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0644\u0627\u0632\u0645 \u0627\u0633\u062a.", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            return false;
        }
    }

    private void loadRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "ah_firebase", Context.MODE_PRIVATE);
        // Reading with a null default leaves registrationId null when the key is absent.
        registrationId = pref.getString("regId", null);
    }

    /**
     * Builds a handler for the "registrationComplete" and "pushNotification" actions and then
     * loads the stored id. On the login path, the final loadRegId is what feeds registrationId to
     * the following attemptLogin.
     */
    private void setupPushReceiver() {
        // The receiver is created here but never registered.
        final BroadcastReceiver mRegistrationBroadcastReceiver;

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration finished; subscribe to the `global` topic
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // Reloading after registration completes lets later login attempts carry the
                    // new id.
                    loadRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Fetch the stored registration id
        loadRegId();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper is what applies the default font set in onCreate to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font config is set before setContentView so that the layout inflated next uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_path)).setFontAttrId(R.attr.fontPath).build());

        setContentView(R.layout.activity_login);

        AdTrace.trackEvent(new AdTraceEvent("ADTRACE_LOGIN_EVENT_TOKEN"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so it is
        // non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ResourceManager resMgr = ResourceManager.getInstance();
        resMgr.getFontManager();

        phoneInput = (TextView) findViewById(R.id.phone_input);
        loginButton = (Button) findViewById(R.id.btn_login);
        signUpButton =  (Button) findViewById(R.id.btn_signup);
        progressOverlay = findViewById(R.id.progress_overlay);

        phoneInput.requestFocus();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on every tap before attemptLogin, so registrationId is refreshed from
                // preferences before the request is built.
                setupPushReceiver();
                attemptLogin();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, isNetworkAvailable has already shown a toast. On success, finish
                // removes the login screen from the back stack.
                if (isNetworkAvailable()) {
                    startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdTrace.onResume();
    }

    /**
     * Captures the phone and registration id at attempt time, so later edits to the field or to
     * registrationId don't change the pending request.
     */
    public class LoginTask {
        private final String phoneNumber;
        private final String regId;

        LoginTask(String phone, String registrationId) {
            phoneNumber = phone;
            regId = registrationId;
        }

        /**
         * Generates the code, stores it in the UserSession and in the outer randomCode, appends
         * the query parameters to the login API URL and queues a GET. Volley delivers both
         * callbacks on the main thread, and both end in handleResult.
         */
        public void send() {
            RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();
            String urlHead;
            urlHead = UrlBuilder.buildApiUrl(LoginActivity.this, R.string.login_api);

            try {
                UserSession loginSession = UserSession.getInstance();
                Random rnd = new SecureRandom();
                // nextInt(90000) yields 0..89999, so the code spans 10000..99999 and always has
                // five digits; for example, 42 becomes 10042.
                loginSession.confirmationCode = 10000 + rnd.nextInt(90000);
                // Kept on the activity too, because handleResult reads it when opening the confirm
                // screen.
                randomCode = loginSession.confirmationCode;

                urlHead += "&e=" + phoneNumber.toString()
                        + "&loc=2"
                        + "&rndm=" + loginSession.confirmationCode
                        + "&d=" + regId;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    urlHead,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing or non-integer "State" throws JSONException and is
                                // treated like a network failure (code 2).
                                int result = response.getInt("State");
                                if (result == 0) {  // 0 is success
                                    UserSession session = UserSession.getInstance();
                                    // The session is filled from the response only on 0; on -3 the
                                    // confirm screen still opens without this load.
                                    session.loadFromJson(response, regId);
                                }
                                handleResult(result);
                            } catch (JSONException e) {
                                handleResult(2);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley network and HTTP errors become code 2.
                            handleResult(2);
                        }
                    }
            );

            requestQueue.add(request);
        }

        /**
         * Clears the guard first so a retry is possible, then hides progress. 0 and -3 open the
         * confirm screen with randomCode and close this one, and -2 shows an error toast. Any
         * other value, such as 2, leaves the user on the form with no message.
         */
        protected void handleResult(int result) {
            loginTask = null;
            showProgress(false);

            if (result == 0 || result == -3) {
                Intent loginIntent = new Intent(LoginActivity.this, LoginConfirmActivity.class);
                loginIntent.putExtra("rand", randomCode);
                LoginActivity.this.startActivity(loginIntent);
                LoginActivity.this.finish();
            }
            else if (result == -2) {
                TastyToast.makeText(LoginActivity.this, "\u0634\u0645\u0627 \u0647\u0646\u0648\u0632 \u062b\u0628\u062a \u0646\u0627\u0645 \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f.", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        }
    }

}
