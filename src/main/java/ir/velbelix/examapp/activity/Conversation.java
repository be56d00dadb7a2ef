/*
 * Shows one chat thread between the logged-in user and a partner. The partner name comes from the
 * "UserName" intent extra and defaults to "Admin" when that extra is absent. fetchMessages and
 * sendMessage build GET URLs with both names run through AesEncryptor.encrypt and URL-encoded, and
 * both replies carry a "ChatList" array. That array replaces the messages list, and showMessages
 * redraws the list and scrolls to its bottom. A network error opens a retry dialog that repeats
 * the same call, and nothing is loaded or sent unless SessionManager reports a login.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;

import ir.velbelix.examapp.adapter.InfoAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Comment;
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

public class Conversation extends AppCompatActivity {
    RecyclerView recyclerView;
    NestedScrollView scrollView;
    /**
     * Holds the thread as last returned by the server; each successful response assigns a new list
     * rather than changing this one.
     */
    List<Comment> messages;
    EditText messageInput;
    ImageView sendButton;
    /**
     * Set to this activity in onCreate and used as the context for sends from the button and from
     * the retry dialog.
     */
    Context activityContext;
    /**
     * The chat partner's name, sent as the "rp" parameter; the logged-in user's name is passed to
     * each call separately.
     */
    String userName;
    String title;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the default font set up in onCreate to
        // every inflated view.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds a new InfoAdapter over the whole list on each call, so every refresh redraws all rows
     * from scratch.
     */
    private void showMessages(Context context){
        try {
            // An exception while creating or setting the adapter is swallowed, so the list keeps
            // whatever adapter it had before.
            recyclerView.setAdapter(new InfoAdapter(context,messages));
        }catch (Exception ex){
        }

        // An empty thread skips the scroll. The post defers fullScroll until after the new rows
        // are laid out, so it reaches the new bottom rather than the old one.
        if (messages.size() != 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Asks the server for the thread between user, the logged-in name, and the partner in
     * userName. Encryption errors are thrown to the caller, which catches them.
     */
    private void fetchMessages(final Context context, final String user) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String url = UrlBuilder.buildChatUrl(context, R.string.conversation_url);
        String encryptedUser = AesEncryptor.encrypt(user,getString(R.string.encrypt_key));
        String encryptedPartnerName = AesEncryptor.encrypt(userName,this.getString(R.string.encrypt_key));
        // The request carries two query parameters, usr for the current user and rp for the
        // partner, each holding encrypted and URL-encoded text.
        url += "&usr=" + UrlBuilder.encodeUrl(encryptedUser) + "&rp=" + UrlBuilder.encodeUrl(encryptedPartnerName);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,new JSONObject(), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response){
                try {
                    // A fresh list per response means the screen shows exactly the server's list,
                    // with nothing merged from an earlier load.
                    messages = new ArrayList<>();
                    messages.clear();
                    // If "ChatList" is missing, control jumps to the catch before showMessages, so
                    // the screen keeps showing its previous rows.
                    JSONArray jsonArray = response.getJSONArray("ChatList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Comment comment = new Comment();
                        comment.parseJson(context,(JSONObject) jsonArray.get(i));
                        messages.add(comment);
                    }
                    showMessages(context);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // isActive returns true unconditionally, so every network failure opens the
                // dialog.
                if (isActive()) {
                    DialogHelper.showMessageDialog(context, Conversation.this.getString(R.string.error_connection), Conversation.this.getString(R.string.common_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The retry reuses the same context and user. The dialog is
                                // dismissed only after the new request has been queued without an
                                // exception.
                                fetchMessages(context,user);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // Uses the shared queue from the ResourceManager singleton; Volley delivers both listeners
        // on the main thread, so they may touch views directly.
        ResourceManager.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends whatever the input field holds when called, so callers must invoke it while the field
     * still has the text. An empty field is sent as well, because nothing here checks the length.
     */
    private void sendMessage(final Context context,final String user) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String url = UrlBuilder.buildChatUrl(context,R.string.add_conversation_url);
        String encryptedUser = AesEncryptor.encrypt(user,getString(R.string.encrypt_key));
        String encryptedPartnerName = AesEncryptor.encrypt(userName,this.getString(R.string.encrypt_key));
        final String typed = messageInput.getText().toString();
        // Line breaks become HTML breaks before encoding; for example, "hi\nthere" is sent as
        // "hi<br>there".
        String message = typed.replace("\n","<br>");
        // Unlike the two names, the message text is only URL-encoded. The typ parameter is always
        // 1 for messages sent from this screen.
        url += "&usr=" + UrlBuilder.encodeUrl(encryptedUser) + "&m=" + UrlBuilder.encodeUrl(message) + "&rp=" + UrlBuilder.encodeUrl(encryptedPartnerName) + "&typ=1";

        // Clear the input and hide the keyboard
        messageInput.setText("");
        // getCurrentFocus returns null when no view has focus; the keyboard is then left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply to a send is handled exactly like a fetch: its ChatList replaces
                    // the shown thread.
                    messages = new ArrayList<>();
                    messages.clear();
                    JSONArray jsonArray = response.getJSONArray("ChatList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Comment comment = new Comment();
                        comment.parseJson(context,(JSONObject) jsonArray.get(i));
                        messages.add(comment);
                    }
                    showMessages(context);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isActive()) {
                    DialogHelper.showMessageDialog(context, Conversation.this.getString(R.string.error_connection), Conversation.this.getString(R.string.common_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The field was cleared before the first attempt, so the text
                                // sent then is put back for the retry to read.
                                messageInput.setText(typed);
                                // This passes activityContext rather than the captured context;
                                // both refer to this activity when the send came from the button.
                                sendMessage(activityContext, user);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        ResourceManager.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Always true, so both error listeners open their dialogs without checking the activity's
     * state.
     */
    private boolean isActive() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so that the layout inflated next
        // picks it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_font))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_conversation);
        activityContext = this;
        recyclerView = findViewById(R.id.checkRecyclerView);
        scrollView = findViewById(R.id.scrollView);
        messageInput = findViewById(R.id.messageInput);
        // The send control is the image view with the attachment id.
        sendButton = findViewById(R.id.attachment);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the session is not logged in, a tap does nothing and the typed text stays
                // in the field.
                if (SessionManager.isLoggedIn()) {
                    UserSession user = UserSession.getInstance();
                    {
                        try {
                            sendMessage(activityContext, user.userName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        Intent intent = getIntent();
        // The partner for both fetch and send; this has to be set before fetchMessages runs
        // further down.
        userName = intent.getStringExtra("UserName");
        if(userName == null){
            userName = "Admin";
        }
        try {
            // getStringExtra returns null, rather than throwing, when "Title" is absent, so title
            // can be null here.
            title = intent.getStringExtra("Title");
        }catch (Exception ex){
            title = "";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_chat);
        setSupportActionBar(toolbar);
        setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Nested scrolling is off because the surrounding NestedScrollView does the scrolling that
        // showMessages drives with fullScroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // When the session is not logged in, no fetch is made and the screen stays open with an
        // empty list.
        if (SessionManager.isLoggedIn()) {
            UserSession user = UserSession.getInstance();

            try {
                fetchMessages(this,user.userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no action. Profile opens ProfileActivity, and about
        // opens VideoPlayerActivity with the guide link as "mediaLink" in a new task. After either
        // of these the item is still passed to super.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.profile_menu){
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.about_menu){
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mediaLink", this.getString(R.string.mediaGuideLinkUrl));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
