/*
 * Lets a logged-in user pay an invoice either by bank card or from account credit, after
 * optionally applying a coupon. onCreate reads the invoice code, price, title and mode from the
 * launching intent, then queues two Volley requests whose callbacks fill the bank spinner and show
 * the credit section when the balance covers the price. applyCoupon replaces the shared prepaid
 * price with the server's discounted value, so a later credit or card payment uses that amount.
 * The card path hands the invoice fields and chosen bank name to a PaymentFragment shown in place
 * of the content layout, while the credit path calls payInvoice directly. Every network failure
 * opens a dialog whose button re-sends the same request.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.fragment.PaymentFragment;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.DigitFormatter;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.BankInfo;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChooseBank extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * The invoice fields from here to mode start at zero or empty and are overwritten from the
     * intent extras in onCreate whenever extras exist.
     */
    long invoiceCode = 0;
    /**
     * Price to pay, displayed with the unit_toman label; applyCoupon replaces it with the
     * discounted price, and payInvoice sends its truncated int value.
     */
    Double prepaid = 0.0;
    String title = "";
    int mode = 0;
    /**
     * Account balance parsed by loadCredit; it stays 0 until that response arrives.
     */
    private int credit;
    /**
     * Name of the spinner's current bank, set to the first item once the list loads; the card
     * button reads the spinner directly instead of this field.
     */
    String selectedBank;
    /**
     * Set on every non-empty tap of the apply link, before the server checks it, and forwarded to
     * PaymentFragment as cpn.
     */
    String couponCode;
    /**
     * Parsed banks in server order; the spinner's items are built from it in the same order, so a
     * spinner position is also an index into this list.
     */
    ArrayList<BankInfo> bankList;
    LinearLayout creditLayout;
    Button payCardButton;
    Button prepaidButton;
    private Context appContext;
    LinearLayout contentLayout;
    TextView titleView;
    TextView prepaidView;
    TextView creditView;
    TextView applyCouponView;
    Spinner bankSpinner;
    RelativeLayout fragmentContainer;
    EditText couponInput;

    /**
     * Builds the spinner adapter on the platform's simple spinner layouts; the two overrides only
     * delegate to the default views.
     */
    private ArrayAdapter<String> createBankAdapter(Context context, ArrayList<String> bankNames) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bankNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    /**
     * Fetches the bank list with a GET to the payment URL and, on success, replaces bankList and
     * the spinner's adapter. Parsing and spinner filling sit in separate try blocks: a JSON error
     * returns before the spinner is touched, leaving any previous adapter in place, while errors
     * during filling are dropped silently.
     */
    private void loadBankList(final Context context) {
        String url = UrlBuilder.buildPaymentUrl(context, R.string.url_getBankList);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A fresh list per response, so a retried request never appends to an earlier
                    // result.
                    bankList = new ArrayList<BankInfo>();

                    JSONArray bankArray = response.getJSONArray("BankList");

                    for (int i = 0; i < bankArray.length(); i++) {
                        BankInfo bank = new BankInfo();
                        bank.parseJson(context, (JSONObject) bankArray.get(i));

                        bankList.add(bank);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    ArrayList<String> bankNames = new ArrayList<String>();
                    for (BankInfo b : bankList) {
                        bankNames.add(b.bankName);
                    }

                    bankSpinner.setAdapter(createBankAdapter(context, bankNames));
                    // Setting a non-empty adapter selects position 0, so this is the first bank;
                    // an empty list makes getSelectedItem return null and the toString call throws
                    // into the ignored catch.
                    selectedBank = bankSpinner.getSelectedItem().toString();
                } catch (Exception ignored) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the warning dialog's button re-runs loadBankList with the
                // same context and then dismisses the dialog through DialogHelper; the other
                // requests in this class retry the same way.
                if (isConnected()) {
                    DialogHelper.showMessageDialog(context, getString(R.string.caption_warning), getString(R.string.warning_unreachableServer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                loadBankList(context);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // Requests go through the app-wide queue from ResourceManager, and Volley delivers their
        // callbacks on the main thread, so they run only after onCreate has returned.
        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fetches the user's credit with a POST carrying an empty JSON body; the user name travels in
     * the u query parameter, AES-encrypted with the securityKey string resource and then
     * URL-encoded. The response decides the credit section's visibility and writes the formatted
     * balance.
     */
    private void loadCredit(final Context context, final String userName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String url = UrlBuilder.buildServiceUrl(context, R.string.url_getCredit) +
                "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(userName, getString(R.string.securityKey)));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Drop the unit and the thousands separators before parsing
                    String userCredit = response.getString("Credit").split(" ")[0];
                    // For example "12,500" followed by a space and a unit keeps "12,500", splits
                    // into "12" and "500" and joins to "12500", which parses to 12500.
                    String[] separated = userCredit.split(",");
                    userCredit = "";

                    for (int i = 0; i < separated.length; i++) {
                        userCredit += separated[i];
                    }

                    credit = Integer.parseInt(userCredit);

                    // The credit section and credit-pay button are only ever made visible here,
                    // when the balance exceeds 999 and covers the current price: credit 12500
                    // against a price of 10000 shows them, credit 800 never does. Because this
                    // callback runs after onCreate, prepaid and mode already hold the intent's
                    // values.
                    if (credit > 999 && credit >= prepaid)
                    {
                        creditLayout.setVisibility(View.VISIBLE);
                        prepaidButton.setVisibility(View.VISIBLE);
                    }

                    // Modes 4 and 5 hide the credit-pay button even when the balance qualifies,
                    // leaving only the card path; creditLayout keeps whatever visibility was set
                    // above.
                    if (mode == 5 || mode == 4)
                        prepaidButton.setVisibility(View.GONE);

                    // Shows the separator-free digits through DigitFormatter, not the server's
                    // original string.
                    creditView.setText(DigitFormatter.format(String.valueOf(userCredit)) + " " + context.getResources().getString(R.string.unit_credit));

                } catch (JSONException ignored) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isConnected()) {
                    DialogHelper.showMessageDialog(context, getString(R.string.caption_warning), getString(R.string.warning_unreachableServer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                loadCredit(context, userName);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Checks a coupon against this invoice with a GET whose cc parameter is the URI-encoded code
     * and tc the invoice code. A State of 0 means rejected; any other state supplies the new price
     * in Credit, which replaces prepaid and the shown price. Either way the input box is cleared.
     */
    private void applyCoupon(final String code) {
        String url = UrlBuilder.buildServiceUrl(appContext, R.string.url_applyCoupon) +
                "&cc=" + Uri.encode(code) +
                "&tc=" + invoiceCode;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("State") == 0) {
                        TastyToast.makeText(appContext, getString(R.string.msg_invalidCoupon), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                        couponInput.setText("");
                    } else {
                        String iPrice = response.getString("Credit");
                        // The #.# pattern drops a zero fraction and keeps at most one decimal, so
                        // "12000.0" shows as 12000 while "12000.5" stays 12000.5.
                        DecimalFormat iPriceFormat = new DecimalFormat("#.#");
                        prepaidView.setText(DigitFormatter.format(iPriceFormat.format(Double.valueOf(iPrice))) + " " + getString(R.string.unit_toman));
                        // Only prepaid and its label change here; the credit section's visibility
                        // is not re-evaluated against the new price.
                        prepaid = Double.valueOf(iPrice);
                        couponInput.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isConnected()) {
                    DialogHelper.showMessageDialog(appContext, getString(R.string.caption_warning), getString(R.string.warning_unreachableServer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                applyCoupon(code);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Pays the invoice from credit with a GET carrying the user name, invoice code, mode and
     * price. cost is prepaid truncated toward zero by intValue, so 12000.9 is sent as 12000.
     */
    private void payInvoice(final Context context) {
        UserSession session = UserSession.getInstance();
        String url = UrlBuilder.buildServiceUrl(context, R.string.url_payCredit) +
                "&u=" + session.userName +
                "&c=" + invoiceCode +
                "&m=" + mode +
                "&cost=" + prepaid.intValue();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any successful HTTP response counts as a completed payment: the body is not
                // read, a fixed success toast is shown and MainPage is started without this
                // activity calling finish.
                TastyToast.makeText(context, "پرداخت از اعتبار با موفقیت انجام شد.", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                startActivity(new Intent(ChooseBank.this, MainPage.class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isConnected()) {
                    DialogHelper.showMessageDialog(context, getString(R.string.caption_warning), getString(R.string.warning_unreachableServer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                payInvoice(context);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    // Connectivity is not checked; the retry dialog is always offered
    private boolean isConnected() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated text uses the font configured
        // through CalligraphyConfig.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank);

        // Sets the process-wide default font path and the fontPath attribute that Calligraphy
        // reads.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.iran_sans_mobile))
                .setFontAttrId(R.attr.fontPath)
                .build());

        creditLayout = findViewById(R.id.layout_credit);
        payCardButton = findViewById(R.id.btn_pay_card);
        prepaidButton = findViewById(R.id.btn_pay_credit);
        bankSpinner = findViewById(R.id.spinner_bank);
        contentLayout = findViewById(R.id.layout_content);
        titleView = findViewById(R.id.text_title);
        prepaidView = findViewById(R.id.text_prepaid);
        creditView = findViewById(R.id.text_credit);
        applyCouponView = findViewById(R.id.text_applyCoupon);
        fragmentContainer = findViewById(R.id.payment_fragment_container);
        couponInput = findViewById(R.id.edit_coupon);

        appContext = this;

        // Bank list and credit load only for a logged-in user; otherwise the spinner stays empty
        // and nothing shows the credit section.
        if (SessionManager.isLoggedIn()) {
            UserSession session = UserSession.getInstance();

            try {
                loadBankList(this);
                loadCredit(this, session.userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Extras are read after the requests are queued, which still comes before their callbacks,
        // since those run only after onCreate returns.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            invoiceCode = extras.getLong("invoiceCode");
            prepaid = extras.getDouble("prepaid");
            title = extras.getString("title");
            mode = extras.getInt("mode");
            extras.getBoolean("showBtn");
        }

        titleView.setText(title);

        // Starts on the bank-choice content with the fragment container hidden; the card button
        // swaps the two and onResume swaps them back.
        contentLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.pageTitle_choosePaymentMethod));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Card payment: passes the invoice fields, the last submitted coupon and the spinner's
        // current bank name to PaymentFragment, replacing any fragment already in the container
        // under the tag Payment.
        payCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new PaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("invoiceCode", invoiceCode);
                bundle.putDouble("prepaid", prepaid);
                bundle.putString("title", title);
                bundle.putString("cpn", couponCode);
                bundle.putString("bank", bankSpinner.getSelectedItem().toString());
                bundle.putInt("mode", mode);
                fragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.payment_fragment_container, fragment, "Payment");
                fragmentTransaction.commit();

                contentLayout.setVisibility(View.INVISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        });

        prepaidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payInvoice(appContext);
            }
        });

        // String.valueOf(15000.0) gives "15000.0", which becomes "15000" before digit formatting.
        final String iPriceString = String.valueOf(prepaid).replace(".0", "");
        prepaidView.setText(DigitFormatter.format(iPriceString) + " " + getString(R.string.unit_toman));

        // An empty input only shows a warning; otherwise the text is stored in couponCode and sent
        // to the server.
        applyCouponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponCode = couponInput.getText().toString();

                if (TextUtils.isEmpty(couponCode)) {
                    TastyToast.makeText(appContext, getString(R.string.msg_emptyCoupon), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                } else {
                    applyCoupon(couponCode);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedBank = bankList.get(position).bankName;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Settings is consumed with no action; the profile and tutorial-video items start their
     * activities and then fall through to the superclass, as does every other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        Intent intent;

        if (id == R.id.action_profile) {
            intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_watchVideo) {
            intent = new Intent(this, VideoPlayerActivity.class);
            Bundle videoLink = new Bundle();
            videoLink.putString("mediaLink", getString(R.string.tutorialVideoLink));
            intent.putExtras(videoLink);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Whenever the activity returns to the foreground the bank-choice content is shown over the
     * payment container again; the fragment placed there is not removed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        contentLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
    }
}
