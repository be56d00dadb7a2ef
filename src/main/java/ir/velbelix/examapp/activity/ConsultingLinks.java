/*
 * Lists the media items of one category, chosen by the Code intent extra, in a vertical
 * RecyclerView. onCreate queues a request for the user's full media list and, right away, filters
 * whatever MediaRepository already holds so cached items appear at once. When the response arrives
 * it replaces the repository's list and filters again. Filtering keeps items whose ctgCode matches
 * the code and hands them, with the repository's access list, to a new MediaListAdapter. Category
 * codes 1 and 2 also report a tracking event, and pause and resume are forwarded to the AdTrace
 * SDK.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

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
import ir.velbelix.examapp.adapter.MediaListAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.CategoryMedia;
import ir.velbelix.examapp.model.Media;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.repository.MediaRepository;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConsultingLinks extends AppCompatActivity {

    RecyclerView linksView;
    int code;
    String title;
    MediaRepository repository;
    /**
     * Items of the current category, rebuilt from scratch on every filterMedia call.
     */
    List<Media> filteredMedia;

    /**
     * Rebuilds filteredMedia from repository.medias, keeping entries whose ctgCode equals code
     * under Objects.equals, then rebinds the list. For code 1 every kept item gets media type 2;
     * the list holds the repository's own objects, so that change persists in the shared
     * repository.
     */
    private void filterMedia(final Context context) {
        MediaRepository repository = MediaRepository.getInstance();

        filteredMedia = new ArrayList<Media>();
        filteredMedia.clear();

        for (Media m : repository.medias)
            if (Objects.equals(m.ctgCode, code))
                filteredMedia.add(m);

        if (code == 1)
            for (int i = 0; i < filteredMedia.size(); i++) {
                filteredMedia.get(i).setMediaType(2);
            }

        // Each call installs a fresh adapter, so the list always shows the latest filter result.
        showLinks(context, repository.userMediaAccesses);
    }

    /**
     * Requests the whole media list with a POST and an empty JSON body; the user name is
     * AES-encrypted with the securityKey resource and URL-encoded into u. On success the
     * repository's list is cleared before parsing, then refilled in server order and refiltered; a
     * parse failure leaves the entries read so far and skips refiltering. A Volley error opens the
     * warning dialog whose button re-sends this request.
     */
    private void fetchMedia(final Context context, final String userName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String getMediaListUrl = UrlBuilder.buildUrl(context, R.string.url_getMediaList) +
                "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(userName, getString(R.string.securityKey)));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getMediaListUrl, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    repository.medias.clear();

                    JSONArray mediasArray = response.getJSONArray("MediaList");

                    for (int i = 0; i < mediasArray.length(); i++) {
                        Media media = new Media();
                        media.parseJson(context, (JSONObject) mediasArray.get(i));
                        repository.medias.add(media);
                    }

                    filterMedia(context);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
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
                                fetchMedia(context, userName);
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
     * Wraps the filtered items and the category-access list in a new MediaListAdapter; any
     * exception from building or binding it is dropped, leaving the previous adapter.
     */
    private void showLinks(Context context, List<CategoryMedia> ctgMedias) {
        try {
            MediaListAdapter linksAdapter = new MediaListAdapter(ConsultingLinks.this, filteredMedia, ctgMedias);
            linksView.setAdapter(linksAdapter);
        } catch (Exception ignored) {
        }
    }

    // Connectivity is not checked; the retry dialog is always offered
    private boolean isConnected() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.iran_sans_mobile))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_consulting_links);

        repository = MediaRepository.getInstance();

        linksView = findViewById(R.id.list_links);
        ProgressBar progressBar = findViewById(R.id.progress);

        linksView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        linksView.setHasFixedSize(true);

        Intent intent = getIntent();

        // Missing extras give a null title and code 0 without throwing; the catch resets both only
        // when an exception occurs.
        try {
            title = intent.getStringExtra("Title");
            code = intent.getIntExtra("Code", 0);
        } catch (Exception ignored) {
            title = "";
            code = 0;
        }

        if (SessionManager.isLoggedIn()) {
            UserSession session = UserSession.getInstance();

            try {
                fetchMedia(this, session.userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Codes 1 and 2 each report their own AdTrace event token; any other code reports nothing.
        switch (code)
        {
            case 1:
                AdTraceEvent adTraceEvent = new AdTraceEvent("229hl5");
                AdTrace.trackEvent(adTraceEvent);
                break;
            case 2:
                AdTraceEvent adTraceEvent2 = new AdTraceEvent("c02k82");
                AdTrace.trackEvent(adTraceEvent2);
                break;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_wo_bcg);
        setSupportActionBar(toolbar);
        setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs immediately with the repository's current contents, before the queued fetch can
        // answer, so previously loaded items show at once; an empty repository gives an empty list
        // until the response arrives.
        try {
            filterMedia(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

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
}
