/*
 * Lets a logged-in user submit a loan request and shows the server's current status for that user.
 * On creation, if the session is logged in, loadStatus fetches the status and sets the message,
 * status view and pay button by the numeric result. Pressing the pay button sends the request with
 * the typed national ID, or opens the login screen when no session exists. Both calls append the
 * user name to a resource URL, show a progress dialog, queue a Volley GET on a shared request
 * queue, and on failure show a dialog whose button repeats the same call. The progressDialog field
 * is shared by both calls and is closed on stop and on destroy.
 */
package ir.velbelix.examapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import ir.velbelix.examapp.helper.ProgressDialogHelper;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FinanceShowcase extends AppCompatActivity implements View.OnClickListener  {
    /**
     * Clickable layout that acts as the submit button; it is disabled once the server reports an
     * existing or accepted request.
     */
    LinearLayout payButton;
    EditText nationalIdInput;
    TextView messageView;
    LinearLayout statusView;


    /**
     * The dialog from the latest showProgress call; each call replaces it, so hideProgress only
     * reaches the most recent one.
     */
    protected Dialog progressDialog;

    /**
     * Returns true, so every failed call shows the retry dialog.
     */
    private boolean canRetry() {
        return true;
    }

    /**
     * Builds the URL from the loan-request resource, the encoded user name and, only when
     * nationalId is non-empty, its UTF-8 URL encoding, then queues the request. For example, an
     * empty ID sends only usr, and ID 0012345678 adds &idn=0012345678.
     */
    public void sendRequest(final String nationalId) {
        showProgress();
        String url = UrlBuilder.buildUrl(FinanceShowcase.this, R.string.finance_loan_request_url);

        try {
            url += "&usr=" + UrlBuilder.encodeUrl(UserSession.getInstance().userName);
            if (!nationalId.equals("")) {
                url += "&idn=" + URLEncoder.encode(nationalId, "UTF-8");
            }
            Log.e("ur", url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A GET request, so all parameters travel in the query string.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            // getInt throws JSONException when result is missing or not a number;
                            // that is caught below, and the button is still disabled afterwards.
                            int result = response.getInt("result");
                            // Result 0 greys out the button and opens the help video player.
                            if (result == 0) {
                                payButton.setBackground(getResources().getDrawable(R.drawable.button_round_disabled));
                                payButton.setEnabled(false);
                                Intent videoIntent = new Intent(FinanceShowcase.this, VideoPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("mediaLink", getString(R.string.help));
                                videoIntent.putExtras(bundle);
                                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(videoIntent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for every response that reaches this listener, whatever its result,
                        // so the button stays disabled after any reply.
                        payButton.setEnabled(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                if (canRetry()) {
                    DialogHelper.showMessageDialog(FinanceShowcase.this,
                            getString(R.string.connection_error),
                            getString(R.string.commons_try_again),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Repeats the call with the ID captured by the closure; a
                                        // new progress dialog is created before the message dialog
                                        // is dismissed.
                                        sendRequest(nationalId);
                                        DialogHelper.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                }
            }
        }
        );

        // Volley delivers both listeners on the main thread, so the view updates inside them need
        // no extra posting.
        ResourceManager.getInstance().getRequestQueue().add(request);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Fetches the loan status for the session user and maps the result code onto the views; a code
     * other than 0, 1 or 2 changes nothing.
     */
    public void loadStatus() {
        showProgress();

        String url = UrlBuilder.buildUrl(FinanceShowcase.this, R.string.finance_loan_status_url);

        try {
            url += "&usr=" + UrlBuilder.encodeUrl(UserSession.getInstance().userName);
            Log.e("e", url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response ) {
                        hideProgress();
                        try {
                            int result = response.getInt("result");
                            // Result 0 shows the status view and message and disables the button;
                            // 1 puts fixed text in the message and disables the button; 2 only
                            // shows the status view and leaves the button active.
                            switch (result) {
                                case 0:
                                    statusView.setVisibility(View.VISIBLE);
                                    payButton.setBackground(getResources().getDrawable(R.drawable.button_round_disabled));
                                    payButton.setEnabled(false);
                                    messageView.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    messageView.setText("درخواست شما تایید شده است");
                                    messageView.setVisibility(View.VISIBLE);
                                    payButton.setBackground(getResources().getDrawable(R.drawable.button_round_disabled));
                                    payButton.setEnabled(false);
                                    break;
                                case 2:
                                    statusView.setVisibility(View.VISIBLE);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                if (canRetry()) {
                    DialogHelper.showMessageDialog(FinanceShowcase.this,
                            getString(R.string.connection_error),
                            getString(R.string.commons_try_again),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The retry repeats the status call from the beginning,
                                        // including a new progress dialog.
                                        loadStatus();
                                        DialogHelper.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                }
            }
        }
        );

        ResourceManager.getInstance().getRequestQueue().add(request);
    }


    /**
     * Does nothing when no dialog exists or it is no longer showing, so it can be called from
     * onStop, onDestroy and each callback.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        // Stores the dialog returned by ProgressDialogHelper in place of the old reference,
        // without dismissing the previous one.
        progressDialog = ProgressDialogHelper.createProgressDialog(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is registered with this listener; the id check keeps any other view
        // from sending a request.
        if (v.getId() == payButton.getId()) {
            // Without a session the user goes to the login screen instead; the request is not sent
            // again after login.
            if(SessionManager.isLoggedIn()) {
                sendRequest(nationalIdInput.getText().toString());
            }
            else{
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_name_sans_medium)).setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_finance);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_message_reply);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.finance_showcase_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Reports an AdTrace event each time the activity is created.
        AdTrace.trackEvent(new AdTraceEvent("se39ei"));

        payButton = findViewById(R.id.pay_for_finance_exam);
        nationalIdInput = findViewById(R.id.input);
        // The result is not stored, so the scan view gets no handler here.
        findViewById(R.id.qr_scan);
        messageView = findViewById(R.id.loan_exam_message);
        statusView = findViewById(R.id.status_view);

        // The activity itself is the click listener; see onClick.
        payButton.setOnClickListener(this);

        // Status is fetched only for a logged-in session; otherwise the views keep their layout
        // defaults.
        if(SessionManager.isLoggedIn()){
            loadStatus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open progress dialog so it does not outlive the activity window.
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.tutorial_menu) {
            return true;
        }
        else if (id == R.id.profile_menu) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        }  else if (id == R.id.help_menu) {
            Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mediaLink", getString(R.string.help));
            videoIntent.putExtras(bundle);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(videoIntent);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs AdTrace's pause call with the activity lifecycle; onResume makes the matching
        // call.
        AdTrace.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdTrace.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the progress dialog when the screen is no longer visible; a response that arrives
        // later still updates the views.
        hideProgress();
    }

}
