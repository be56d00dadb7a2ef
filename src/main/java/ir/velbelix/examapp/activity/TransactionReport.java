/*
 * Loads the logged-in user's transactions with a Volley POST and shows them through OrderAdapter.
 * onCreate starts the request when the session is logged in; otherwise it opens LoginActivity and
 * still completes its own setup. Each successful response builds a new list of Transaction objects
 * from UserTransactionList and installs a new adapter, and a failed request opens a retry dialog
 * that resends it. AdTrace receives one event per creation plus each pause and resume.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.OrderAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Transaction;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TransactionReport extends AppCompatActivity {

    /**
     * Replaced with a new list on every successful response and handed to showTransactions.
     */
    List<Transaction> transactions;

    RecyclerView recyclerView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_transaction_report);
        // Forces a left-to-right layout for this window whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Reports a fixed AdTrace event once each time onCreate runs.
        AdTraceEvent adTraceEvent = new AdTraceEvent("z42zda");
        AdTrace.trackEvent(adTraceEvent);

        recyclerView = findViewById(R.id.recyclerTransactionList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off, so the list does not pass its scroll deltas to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);

        if (SessionManager.isLoggedIn()) {
            UserSession userSession = UserSession.getInstance();
            try {
                // An encryption failure is only printed, and the list then stays without an
                // adapter.
                loadTransactions(this, userSession.userName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // This activity is not finished, so it stays beneath LoginActivity and goes on to set
            // up the toolbar.
            startActivity(new Intent(this, LoginActivity.class));
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_white);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.txt_transaction_report));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts to the payment URL built from get_transaction, with an empty JSON body. The encrypted
     * mobile number goes through UrlBuilder.encodeUrl and is appended as the u parameter. Results
     * arrive later through the listeners.
     */
    private void loadTransactions(final Context context, final String mobileNumber) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String strUrl =  UrlBuilder.buildPaymentUrl(context, R.string.get_transaction);
        String encryptedUser = AesEncryptor.encrypt(mobileNumber,getString(R.string.iv));
        String url = strUrl + "&u=" + UrlBuilder.encodeUrl(encryptedUser);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any JSONException, including a missing UserTransactionList, is printed
                        // and leaves the current adapter in place.
                        try {
                            transactions = new ArrayList<>();
                            transactions.clear();

                            Transaction transaction;
                            JSONArray transactionArray = response.getJSONArray("UserTransactionList");
                            for (int i = 0; i < transactionArray.length(); i++) {
                                transaction = new Transaction();
                                // The cast assumes every array element is a JSON object.
                                transaction.fromJson((JSONObject) transactionArray.get(i));
                                transactions.add(transaction);
                            }

                            showTransactions(transactions);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isActive()) {
                            DialogHelper.showMessageDialog(context, getString(R.string.msg_error), getString(R.string.txt_retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // loadTransactions runs before dismiss, so the dialog stays
                                    // open if the call throws.
                                    try {
                                        loadTransactions(context, mobileNumber);
                                        DialogHelper.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
        );

        ResourceManager.getInstance().getRequestQueue().add(jsonObjReq);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
            intentPlayer.putExtras(bundle);
            intentPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentPlayer);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true unconditionally, so every request error opens the retry dialog.
     */
    private boolean isActive() {
        return true;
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
     * Any exception from building or attaching OrderAdapter is swallowed, and the list keeps
     * whatever adapter it had.
     */
    private void showTransactions(List<Transaction> transactionList) {
        try {
            recyclerView.setAdapter(new OrderAdapter(this, transactionList));
        } catch (Exception ex) {

        }
    }
}
