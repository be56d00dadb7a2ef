/*
 * Shows a list of courses in one of two modes chosen by the launching intent's "typ" extra: mode 2
 * lists every media item and flags the ones the user holds, and mode 1 lists only the user's
 * items. Each time the screen resumes, both lists are cleared and a GET request carrying the
 * encrypted user name is queued. Its reply goes to parseMedia, which fills the list the adapter
 * was bound to in onCreate and shows an empty-state message when nothing was added. A failed
 * request hides the progress bar and offers a dialog whose button repeats the load.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.SessionAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.LessonItem;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignUpClassActivity extends AppCompatActivity {
    /**
     * Backs the adapter when listType is not 1; filled by parseMedia in mode 2 and cleared on
     * every resume.
     */
    List<LessonItem> allMedia;
    /**
     * Backs the adapter when listType is 1; holds only media whose CtgMediaCode appears in both
     * reply arrays.
     */
    List<LessonItem> userMedia;
    /**
     * Read from the "typ" extra in onCreate, 0 when absent; it picks the adapter's list, the
     * toolbar title and the branch parseMedia takes.
     */
    int listType;
    SessionAdapter mediaAdapter;
    TextView emptyText;
    ProgressBar progressBar;
    /**
     * The last request queued by loadMedia, kept so the next call can cancel it.
     */
    JsonObjectRequest pendingRequest;

    /**
     * Both arrays must be present in the reply. If either key is missing, the outer catch logs it
     * and no item is added, though the progress bar is already hidden. For a listType other than 1
     * or 2, neither branch runs and the list stays empty with no message.
     */
    private void parseMedia(JSONObject response) {
        setProgressVisible(false);
        try {
            JSONArray mediaArray = response.getJSONArray("MediaList");
            JSONArray userMediaArray = response.getJSONArray("UserMediaList");

            // Mode 2: every MediaList entry is shown, and an entry is flagged registered when its
            // CtgMediaCode string equals that of any UserMediaList entry; for example, "15" in
            // both arrays marks it.
            if (listType == 2) {
                for (int i = 0; i < mediaArray.length(); i++) {
                    // Per-entry catch: a malformed entry is logged and skipped while the rest of
                    // the array is still read.
                    try {
                        JSONObject jsonMedia = mediaArray.getJSONObject(i);
                        LessonItem media = new LessonItem();

                        for (int j = 0; j < userMediaArray.length(); j++) {
                            if (jsonMedia.getString("CtgMediaCode").equals(userMediaArray.getJSONObject(j).getString("CtgMediaCode"))) {
                                media.setRegistered(true);
                                break;
                            }
                        }
                        media.setData(
                                mediaArray.getJSONObject(i).getInt("CtgCode"),
                                mediaArray.getJSONObject(i).getString("MediaLink"),
                                mediaArray.getJSONObject(i).getString("Title"),
                                mediaArray.getJSONObject(i).getString("CtgParent"),
                                mediaArray.getJSONObject(i).getLong("CtgMediaCode"),
                                mediaArray.getJSONObject(i).getString("Lang"),
                                mediaArray.getJSONObject(i).getString("Owner"),
                                mediaArray.getJSONObject(i).getInt("MediaType"),
                                mediaArray.getJSONObject(i).getBoolean("IsSpecial"),
                                mediaArray.getJSONObject(i).getDouble("Price"),
                                mediaArray.getJSONObject(i).getInt("Mode"),
                                mediaArray.getJSONObject(i).getString("TrackCode"),
                                jsonMedia.getString("TDate")
                        );
                        // The adapter is notified after each added item, so rows appear as they
                        // are parsed.
                        allMedia.add(media);
                        mediaAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Checked only after the loop, so the message appears both when MediaList is empty
                // and when every entry failed to parse.
                if (allMedia.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("لیست دوره ها خالی است");
                }
                return;
            } else if (listType == 1) {
                // Mode 1 walks the user's entries and looks each one up in MediaList by
                // CtgMediaCode compared as a long. A user entry with no match there is dropped,
                // and the break keeps one item per user entry even if MediaList repeats a code.
                for (int j = 0; j < userMediaArray.length(); j++) {
                    try {
                        JSONObject jsonUserMedia = userMediaArray.getJSONObject(j);
                        LessonItem media = new LessonItem();
                        for (int i = 0; i < mediaArray.length(); i++) {
                            if (jsonUserMedia.getLong("CtgMediaCode") == mediaArray.getJSONObject(i).getLong("CtgMediaCode")) {
                                // Every item built in this branch is flagged registered, since it
                                // was found through the user's list.
                                media.setRegistered(true);
                                media.setData(
                                        mediaArray.getJSONObject(i).getInt("CtgCode"),
                                        mediaArray.getJSONObject(i).getString("MediaLink"),
                                        mediaArray.getJSONObject(i).getString("Title"),
                                        mediaArray.getJSONObject(i).getString("CtgParent"),
                                        mediaArray.getJSONObject(i).getLong("CtgMediaCode"),
                                        mediaArray.getJSONObject(i).getString("Lang"),
                                        mediaArray.getJSONObject(i).getString("Owner"),
                                        mediaArray.getJSONObject(i).getInt("MediaType"),
                                        mediaArray.getJSONObject(i).getBoolean("IsSpecial"),
                                        mediaArray.getJSONObject(i).getDouble("Price"),
                                        mediaArray.getJSONObject(i).getInt("Mode"),
                                        mediaArray.getJSONObject(i).getString("TrackCode"),
                                        mediaArray.getJSONObject(i).getString("TDate")
                                );
                                userMedia.add(media);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (userMedia.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("شما هنوز دوره ای ثبت نام نکرده اید!");
                }
                // One notification after the loop covers all rows added in this mode.
                mediaAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after listType is set, because the title is chosen from it: mode 2 gets the
     * important-courses string, and any other value gets the my-courses string.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_forward);
        setSupportActionBar(toolbar);
        if (listType == 2)
            setTitle(getResources().getString(R.string.important_courses));
        else
            setTitle(getResources().getString(R.string.my_courses));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves like the system back button.
                onBackPressed();
            }
        });
    }

    /**
     * Always reports online, so the error listener in loadMedia shows its retry dialog on every
     * failure.
     */
    private boolean isOnline() {
        return true;
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so surrounding views do not
     * shift when it hides.
     */
    public void setProgressVisible(boolean state) {
        if (state)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply the configured font to
        // views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * If encryption throws, the exception is logged and the request goes out without the &u
     * parameter. The retry button calls this method again, which also cancels any request still
     * pending.
     */
    public void loadMedia() {
        RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();
        String url = UrlBuilder.buildUrl(this, R.string.MediaListByUser);
        try {
            url += "&u=" + AesEncryptor.encrypt(UserSession.getInstance().userName, getString(R.string.secrett));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseMedia(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The bar is hidden before the dialog appears, so it does not keep spinning behind
                // it.
                setProgressVisible(false);
                if (isOnline()) {
                    DialogHelper.showMessageDialog(SignUpClassActivity.this, getString(R.string.no_server), getString(R.string.reload), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                loadMedia();
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // An earlier request still on its way is cancelled, so only the newest reply fills the list.
        if (pendingRequest != null) pendingRequest.cancel();
        pendingRequest = jsonObjectRequest;
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so that the inflated layout picks
        // it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_main_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_sign_up_course);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0, which binds the adapter to allMedia but matches neither parse branch.
            listType = intent.getIntExtra("typ", 0);
        }

        setupToolbar();

        RecyclerView recyclerView = findViewById(R.id.activity_sign_up_course_recycler);
        progressBar = findViewById(R.id.activity_sign_up_course_progress);
        emptyText = findViewById(R.id.activity_sign_up_course_empty);

        allMedia = new ArrayList<>();
        userMedia = new ArrayList<>();

        // The list passed here is afterwards only cleared and appended to, never replaced, so the
        // adapter and the parser keep working on the same list.
        if (listType == 1) {
            mediaAdapter = new SessionAdapter(userMedia, true, this);
        } else {
            mediaAdapter = new SessionAdapter(allMedia, false, this);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mediaAdapter);

        // The bar is shown once here; only parseMedia or the error listener hides it, and onResume
        // does not show it again.
        setProgressVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before each load stops a resume from appending a second copy of every item.
        userMedia.clear();
        allMedia.clear();
        mediaAdapter.notifyDataSetChanged();
        loadMedia();
    }
}
