/*
 * Shows a web page taken from the launching intent next to a simple chat for one chat id. Messages
 * live in chatMessages, which backs the list adapter: loadChatList adds the server's comments on
 * creation, and sendMessage adds a sent message only when the server replies with State 0. Both
 * calls put an AES-encrypted user name and the chat id into a GET URL, show a progress bar while
 * waiting, and on failure show a dialog whose button repeats the same call. In landscape the chat
 * panel is hidden and the web view takes the freed space.
 */
package ir.velbelix.examapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.StringListAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LahzeNegarActivity extends AppCompatActivity {


    /**
     * Page address from the launching intent's url extra; it is loaded into the web view at the
     * end of onCreate.
     */
    String url ;
    RecyclerView chatRecyclerView;
    /**
     * Shared with chatAdapter; each change must be followed by a notify call before the list shows
     * it.
     */
    ArrayList<String> chatMessages;
    StringListAdapter chatAdapter;
    EditText messageInput;
    /**
     * Chat id from the mc extra, 0 when absent; sent as the mc query parameter.
     */
    long chatId;
    ProgressBar progressBar;


    /**
     * Static and takes the activity as a parameter, so any screen can close the soft keyboard
     * without this activity's state.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends one message. On State 0 it adds the message to the list with a leading dash, the same
     * form as loaded messages, and clears the input; any other state leaves the text in the input.
     */
    private void sendMessage(final String message) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();

        String sendMessageUrl = UrlBuilder.buildChatUrl(LahzeNegarActivity.this, R.string.send_message_url);

        try {
            // The user name is AES-encrypted with the key from resources and the message is UTF-8
            // URL-encoded; if any part throws, the assignment does not happen and the URL stays as
            // buildChatUrl returned it.
            sendMessageUrl += "&usr=" + AesEncryptor.encrypt(UserSession.getInstance().userName, getString(R.string.secure_key)) + "&mc=" + String.valueOf(chatId) + "&m=" + URLEncoder.encode(message, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, sendMessageUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        try {
                            // A missing State key throws JSONException, which is only printed; the
                            // progress bar has already been hidden.
                            int state = response.getInt("State");
                            if (state == 0) {
                                chatMessages.add("-" + message);
                                chatAdapter.notifyDataSetChanged();
                                messageInput.setText("");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                if (canRetry()) {
                    DialogHelper.showMessageDialog(LahzeNegarActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.commons_try_again),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Resends the same message text captured by the closure.
                                        sendMessage(message);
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
        requestQueue.add(request);
    }

    private boolean canRetry() {
        return true;
    }

    /**
     * Adds every Comment from ChatList to the list without clearing it first, so each call adds
     * its results to what is already there; onCreate calls it once.
     */
    private void loadChatList() {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();

        String loadMessageUrl = UrlBuilder.buildChatUrl(LahzeNegarActivity.this, R.string.get_message_url);

        try {
            loadMessageUrl += "&usr=" + AesEncryptor.encrypt(UserSession.getInstance().userName, getString(R.string.secure_key)) + "&mc=" + String.valueOf(chatId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, loadMessageUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        try {

                            JSONArray array = response.getJSONArray("ChatList");
                            for (int i = 0; i < array.length(); i++) {
                                // For example, ChatList entries with comments a and b add "-a" and
                                // "-b" in server order.
                                chatMessages.add("-" + array.getJSONObject(i).getString("Comment"));
                            }
                            // One notify covers the whole batch; if a later entry lacks Comment,
                            // entries added before the exception stay in the list but are not
                            // announced to the adapter until the next notify.
                            chatAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                if (canRetry()) {
                    DialogHelper.showMessageDialog(LahzeNegarActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.commons_try_again),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        loadChatList();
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
        requestQueue.add(request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lahze_negar);
        // Sets Calligraphy's default font to the light sans font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_name_sans_light)).setFontAttrId(R.attr.fontPath).build());

        Intent intent = getIntent();
        // Without an intent, url stays null and chatId stays 0.
        if(intent != null){
            url = intent.getStringExtra("url");
            chatId = intent.getLongExtra("mc", 0);
        }
        LinearLayout chatLayout = findViewById(R.id.chat_layout);
        Guideline guideline = findViewById(R.id.chat_guideline);
        progressBar = findViewById(R.id.chat_progress);
        Button sendButton = findViewById(R.id.send_button);
        chatRecyclerView = findViewById(R.id.my_recycler_view);
        chatMessages = new ArrayList<>();
        // The adapter holds the same list that the network callbacks add to.
        chatAdapter = new StringListAdapter(chatMessages);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(LahzeNegarActivity.this,
                LinearLayoutManager.VERTICAL, false));
        chatRecyclerView.setHasFixedSize(true);
        chatRecyclerView.setAdapter(chatAdapter);
        // Started before messageInput is assigned; Volley callbacks are posted to the main thread,
        // so they run only after onCreate returns and all fields are set.
        loadChatList();
        messageInput = findViewById(R.id.message_input);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored; text that is only whitespace is still sent.
                if (!messageInput.getText().toString().equals("")) {
                    hideKeyboard(LahzeNegarActivity.this);
                    sendMessage(messageInput.getText().toString());
                }
            }
        });

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Moves the guideline to 100 percent and removes the chat layout, so the web view gets
            // the freed space.
            guideline.setGuidelinePercent(1);
            chatLayout.setVisibility(View.GONE);
        }

        WebView webView = (WebView) findViewById(R.id.lahzeNegar_Web_View);
        // Initial scale 1, together with overview mode and a wide viewport, makes the page load
        // zoomed out to fit its width.
        webView.setInitialScale(1);
        // JavaScript is enabled for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // Loads whatever the url extra held; url is null when the extra was missing.
        webView.loadUrl(url);
    }
}
