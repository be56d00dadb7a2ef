/*
 * Collects a top-up amount for the logged-in user and hands it to the bank selection screen. On
 * creation it records a tracking event, reads an optional title from the launching intent, and, if
 * a session exists, queues a request whose response fills the credit label. Tapping submit checks
 * that the amount field is not empty, switches the progress and form views, and creates a
 * PaymentLauncher that starts ChooseBank with the amount and closes this screen. The
 * pendingPayment field limits that launch to one per screen instance.
 */
package ir.velbelix.examapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PopUpDebit extends AppCompatActivity {


    String title;
    TextView creditView;
    TextView submitView;
    EditText amountInput;
    View formView;
    View progressView;

    /**
     * Null until the first accepted submit. Once it is set, submitAmount returns at once, so
     * repeated taps cannot start ChooseBank twice.
     */
    private PaymentLauncher pendingPayment = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before any layout is inflated, lets Calligraphy apply the
        // font attribute to the views that setContentView creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDefault sets a process-wide default, so it must run before setContentView for this
        // layout to pick up the font named by R.string.fontName.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.fontName))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_pop_up_debit);

        AdTrace.trackEvent(new AdTraceEvent("7drguz"));


        //Get data from bundle
        Intent i = getIntent();
        try {
            // getStringExtra returns null when no Title extra was passed, so title can be null
            // here as well as the empty string set in the catch.
            title = i.getStringExtra("Title");
        } catch (Exception e) {
            title = "";
        }

        //fetch user credit
        if (SessionManager.isLoggedIn()) {
            UserSession userSession = UserSession.getInstance();
            try {
                // The request runs asynchronously, and its listener runs after onCreate has
                // returned, by which point creditView below has been assigned. Encryption failures
                // are only printed, and the credit label keeps its layout text.
                fetchCredit(PopUpDebit.this, userSession.userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //Set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);


        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_primary_24);
        setSupportActionBar(toolbar);

        // Runs after setSupportActionBar so the title goes to the toolbar, which now acts as the
        // action bar.
        setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        creditView = (TextView) findViewById(R.id.credit);
        submitView = (TextView) findViewById(R.id.submitButton);
        amountInput = (EditText) findViewById(R.id.bdAmount);
        formView = findViewById(R.id.form);
        progressView = findViewById(R.id.progress);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAmount();
            }
        });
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
            // fall through to the superclass result.
            return true;
        } else if (id == R.id.action_profile) {
            Intent i = new Intent(this, ProfileActivity.class);
            startActivity(i);
        } else if (id == R.id.action_help) {
            Intent i = new Intent(PopUpDebit.this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mediaLink", getString(R.string.help_video_reports));
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchCredit(final Context context, final String userName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The user name is AES-encrypted with the shared key resource, then URL-encoded, and
        // appended as the u parameter of the users service URL.
        String url = UrlBuilder.buildServiceUrl(context, R.string.users) + "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(userName, getString(R.string.commonKey)));

        // The body is empty; the request sends its only input in the query string, even though the
        // method is POST.
        JSONObject jsonRequest = new JSONObject();

        // Request a JSON object response
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String credit;
                        try {
                            // Credit is read as a string and shown unchanged. A missing key throws
                            // JSONException, which is swallowed, so the label keeps its previous
                            // text.
                            credit = response.getString("Credit");
                            creditView.setText(credit);
                        } catch (JSONException e) {
                            // ignore silently
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isAttached()) {
                    //Show network error dialog
                    DialogHelper.showMessageDialog(context, getString(R.string.networkTroubles), getString(R.string.tryAgain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Retry reissues the same request with the same context and user
                                // name. dismiss runs only if fetchCredit does not throw, so the
                                // dialog stays open on an encryption failure.
                                fetchCredit(context, userName);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // Add the request to the ResourceManager queue
        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Crossfades progressView and formView according to show. setListener replaces any earlier
     * listener on a view's animator, so only the end callback from the latest call sets the final
     * visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade
        // the views in and out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The duration comes from the platform's short animation time resource, so it follows
            // the system value rather than a fixed number of milliseconds.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            progressView.setVisibility(show ? View.GONE : View.VISIBLE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            formView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            formView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void submitAmount() {
        if (pendingPayment != null) {
            return;
        }

        // Reset errors.
        amountInput.setError(null);

        // Store values at the time of the payment attempt.
        String amountStr = amountInput.getText().toString();

        //FocusView
        View focusView = null;

        // cancel and focusView allow more field checks to be added. At present only emptiness is
        // tested; conversion to a number happens in the PaymentLauncher constructor.
        boolean cancel = false;

        if (TextUtils.isEmpty(amountStr)) {
            amountInput.setError(getString(R.string.chargeAmount_empty));
            focusView = amountInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt charge and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Switch the views and open the bank selection for the entered amount.
            showProgress(true);

            // pendingPayment is assigned before the launch, so a tap that arrives while ChooseBank
            // is starting hits the guard at the top and returns. Example: the input 25000 is sent
            // as prepaid 25000.0.
            this.pendingPayment = new PaymentLauncher(amountStr);
            this.pendingPayment.launchBankSelection();

        }
    }


    /**
     * Holds the parsed amount and builds the intent for ChooseBank. As an inner class it reaches
     * the activity through PopUpDebit.this.
     */
    public class PaymentLauncher {

        private final double amount;

        PaymentLauncher(String amount) {
            // Double.valueOf parses the raw field text, so "1500" gives 1500.0. Text it cannot
            // parse raises NumberFormatException from this constructor.
            this.amount = Double.valueOf(amount);
        }

        public void launchBankSelection() {
            Intent intent = new Intent(PopUpDebit.this, ChooseBank.class);

            Bundle bundle = new Bundle();
            // invoiceCode 0 and mode 4 are fixed values. prepaid carries the entered amount, and
            // title carries the charge-account caption for ChooseBank.
            bundle.putLong("invoiceCode", 0);
            bundle.putDouble("prepaid", this.amount);
            bundle.putString("title", PopUpDebit.this.getResources().getString(R.string.txtChargeAccountPopUp));
            bundle.putInt("mode", 4);
            intent.putExtras(bundle);

            PopUpDebit.this.startActivity(intent);
            // Finishing here removes this screen from the back stack, so backing out of ChooseBank
            // does not return to the amount form.
            PopUpDebit.this.finish();

        }

    }


    /**
     * Returns true in every case, so the error listener in fetchCredit shows its dialog on every
     * failure.
     */
    private boolean isAttached() {
        return true;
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
