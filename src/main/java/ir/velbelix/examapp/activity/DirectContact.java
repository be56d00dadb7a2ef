/*
 * Shows a contact screen whose four buttons open either a responder list for one of three
 * responder types or a conversation screen. When no UserSession is logged in, each button sends
 * the user to login instead. On creation, when SessionManager reports a login, it loads the
 * responder list from Volley's cache or from the server and sorts the entries into the three typed
 * lists of the shared ResponderRepository. A failed network load offers a retry dialog that reruns
 * the whole load. The toolbar's navigation icon closes the screen, and the options menu opens the
 * profile or introduction video screens.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Responder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.data.ResponderRepository;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen state is the four buttons bound in onCreate and the repository handle; the responder
 * lists themselves live in the repository, not in this activity.
 */
public class DirectContact  extends AppCompatActivity implements Serializable  {
    private Button firstButton;
    private Button secondButton;
    private Button chatButton;
    private Button thirdButton;

    /**
     * Shared repository singleton; parseResponders empties and refills its three typed lists on
     * every load.
     */
    private ResponderRepository responderStore;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView, so the layout inflated there is
        // built with it; initDefault runs again on every creation.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_path))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_direct_contact);


        responderStore = ResponderRepository.getInstance();
        firstButton = (Button)findViewById(R.id.first_button);
        secondButton = (Button)findViewById(R.id.second_button);
        chatButton = (Button)findViewById(R.id.chat_with_us_button);
        thirdButton = (Button)findViewById(R.id.third_button);

        // Each button listener first checks UserSession; when logged out it opens LoginActivity
        // and finishes this screen, so this screen is not left on the back stack beneath login.
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    Intent i = new Intent(DirectContact.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    try {
                        Intent i = new Intent(DirectContact.this, ResponderList.class);
                        Bundle b = new Bundle();
                        b.putString("Title", firstButton.getText().toString());
                        // 1 pairs with typeOneResponders. ResponderList receives the button's own
                        // label as its title.
                        b.putInt("ResponderType",1);
                        i.putExtras(b);
                        startActivity(i);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    Intent i = new Intent(DirectContact.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    try {
                        Intent i = new Intent(DirectContact.this, ResponderList.class);
                        Bundle b = new Bundle();
                        b.putString("Title", secondButton.getText().toString());
                        // 2 pairs with typeTwoResponders.
                        b.putInt("ResponderType",2);
                        i.putExtras(b);
                        startActivity(i);
                    } catch (Exception ex) {
                        // Unlike the other buttons, only the exception's class name is printed
                        // here.
                        System.out.print(ex.getClass().getName());
                    }
                }
            }
        });

        // The chat button passes only a Title; no ResponderType is sent to Conversation.
        chatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    Intent i = new Intent(DirectContact.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    try {
                        Intent i = new Intent(DirectContact.this, Conversation.class);
                        Bundle b = new Bundle();
                        b.putString("Title", chatButton.getText().toString());
                        i.putExtras(b);
                        startActivity(i);
                    }catch(Exception ex){
                        ex.printStackTrace();

                    }
                }
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    Intent i = new Intent(DirectContact.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    try {
                        Intent i = new Intent(DirectContact.this, ResponderList.class);
                        Bundle b = new Bundle();
                        b.putString("Title", thirdButton.getText().toString());
                        // 3 pairs with typeThreeResponders.
                        b.putInt("ResponderType",3);
                        i.putExtras(b);
                        startActivity(i);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });


        // The navigation icon is set before setSupportActionBar, and its click finishes the
        // activity instead of navigating up a hierarchy.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_left);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.direct_contact));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loading depends on SessionManager, while the button gates use UserSession; when
        // SessionManager reports no login, the repository lists keep whatever they already held.
        if (SessionManager.isLoggedIn()) {
            UserSession.getInstance();
            try {
                loadResponders(this);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Serves the responder list from Volley's cache when the cached entry is under a day old, and
     * otherwise queues a GET to the chat service; both paths end in parseResponders, the network
     * path asynchronously when the response arrives.
     */
    private void loadResponders(Context context){
        String url = UrlBuilder.buildChatUrl(context, R.string.getresponders);

        RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponders(response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Pressing retry reruns loadResponders from the cache check onward and
                        // then dismisses the dialog.
                        if (shouldShowRetry()) {
                            DialogHelper.showMessageDialog(context, getString(R.string.exam_loading_error), getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        loadResponders(context);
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

        // The request object is built up front but is only queued when there is no cache entry or
        // the entry is too old.
        if (requestQueue.getCache().get(url) != null) {
            Calendar cal = Calendar.getInstance();
            // Age is measured from the entry's serverDate to the current time; for example, an
            // entry with a serverDate 30 hours ago gives 1800 minutes and falls through to
            // invalidation.
            long minutes = ResourceManager.minutesBetween(requestQueue.getCache().get(url).serverDate, cal.getTimeInMillis());
            // reuse the cached list while it is less than a day old
            if(minutes < 1440) {
                try {
                    // The cached bytes are decoded with the platform default charset and parsed as
                    // a whole response object, as the network listener would receive it.
                    JSONObject data = new JSONObject(new String(requestQueue.getCache().get(url).data));
                    parseResponders(data);
                    return;
                } catch (Exception e) {
                    // Could not parse malformed JSON
                    return;
                }
            }
            // Passing true fully expires the stale entry, so the request added below goes to the
            // network instead of being answered from the cache.
            requestQueue.getCache().invalidate(url, true);
        }

        requestQueue.add(jsonRequest);
    }

    /**
     * Sorts the ResponderList array into the repository by responderType; entries of any type
     * other than 1, 2 or 3 are dropped by the continue.
     */
    private void parseResponders(JSONObject response){
        try {
            // Clearing all three lists first makes each load replace the previous contents instead
            // of appending to them.
            responderStore.typeOneResponders.clear();
            responderStore.typeTwoResponders.clear();
            responderStore.typeThreeResponders.clear();

            JSONArray array = response.getJSONArray("ResponderList");

            List<Responder> responders;
            for (int i = 0; i < array.length(); i++) {
                Responder item = new Responder();
                item.parseJson((JSONObject) array.get(i));

                if (item.responderType == 1) {
                    responders = responderStore.typeOneResponders;
                } else if (item.responderType == 2) {
                    responders = responderStore.typeTwoResponders;
                } else if (item.responderType == 3) {
                    responders = responderStore.typeThreeResponders;
                } else {
                    continue;
                }

                responders.add(item);
            }

        }catch(JSONException ex){
            // A missing ResponderList key or a bad array element ends the loop here; the lists
            // keep only the items added before the failure, or stay empty when the key is missing.
            ex.printStackTrace();
        }
    }


    /**
     * Returns a constant true, so the retry dialog is shown for every load error.
     */
    private boolean shouldShowRetry() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The about item is consumed with no action; profile and introduction start their screens
        // and then still fall through to the superclass's return value.
        if(id == R.id.about_action){
            return  true;
        }else if(id == R.id.profile_action){
            Intent i = new Intent(this, ProfileActivity.class);
            startActivity(i);
        }else if(id == R.id.introduction){
            Intent i = new Intent(this, VideoPlayerActivity.class);
            Bundle b = new Bundle();
            b.putString("mediaLink", this.getString(R.string.media_url));
            i.putExtras(b);
            // The introduction video screen starts with FLAG_ACTIVITY_NEW_TASK and receives the
            // media_url string as mediaLink.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
}
