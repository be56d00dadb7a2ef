/*
 * Shows the logged-in user's media in three vertical lists for the category held in
 * TabManagerActivity's static parentCategory and categoryCode. onCreateView sets up the views and,
 * on KitKat or later, calls loadItems. loadItems either binds from the MediaRepository singleton's
 * cached lists or calls fetchItems. fetchItems sends a Volley GET whose success listener refills
 * the repository's medias and userMediaAccesses and then calls bindItems; its error listener shows
 * a dialog whose button sends the same request again. The repository is shared, so data fetched by
 * one view is reused by later views until its media list is emptied.
 */
package ir.velbelix.examapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.ProfileActivity;
import ir.velbelix.examapp.activity.TabManagerActivity;
import ir.velbelix.examapp.activity.VideoPlayerActivity;
import ir.velbelix.examapp.adapter.MediaListAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.CategoryMedia;
import ir.velbelix.examapp.model.Media;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.MyApplication;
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

/**
 * Splits the shared MediaRepository list into three lists for TabManagerActivity.parentCategory
 * and categoryCode: non-special type 1, non-special type 2, and special items of any type.
 */
public class MediaListFragment extends Fragment {
    /**
     * The three recyclers in layout order (recyclerViewUsual, recyclerViewCompetition,
     * recyclerViewSpecial); bindItems gives each one an adapter only when its list is non-empty.
     */
    RecyclerView firstRecycler;
    RecyclerView secondRecycler;
    RecyclerView thirdRecycler;

    /**
     * Set from MediaRepository.getInstance() in onCreateView before loading starts; bindItems and
     * the fetch listener read and write its medias and userMediaAccesses through this field.
     */
    MediaRepository repository;

    /**
     * Results of the latest bindItems call; each list is handed as is to its adapter.
     */
    List<Media> typeOneItems;
    List<Media> typeTwoItems;
    List<Media> specialItems;

    /**
     * Empty-state labels paired with the three recyclers; onCreateView hides them, and bindItems
     * shows a label only when its list came back empty.
     */
    private TextView emptyLabel;
    private TextView secondEmptyLabel;
    private TextView thirdEmptyLabel;

    /**
     * The three lists are recreated on every call and on every bind, so items never pile up across
     * view creations.
     * The server is asked only while the repository's media list is empty. An empty server reply
     * therefore triggers a new fetch each time the view is created.
     */
    private void loadItems(Context context, String username)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        MediaRepository mediaRepository = MediaRepository.getInstance();
        typeOneItems = new ArrayList<>();
        typeTwoItems = new ArrayList<>();
        specialItems = new ArrayList<>();
        typeOneItems.clear();
        typeTwoItems.clear();
        specialItems.clear();
        // Both this local and the repository field come from MediaRepository.getInstance(); a
        // non-empty media list skips the network entirely.
        if(mediaRepository.medias.size() == 0){
            fetchItems(context, username);
        }
        else {
            // The cached path passes the access list already stored in the repository, the same
            // list a fetch would have filled.
            bindItems(context, mediaRepository.userMediaAccesses);
        }
    }

    /**
     * Filters repository.medias by parent category and category code and binds each recycler. An
     * item lands in at most one list, because the chain tests non-special type 1, then non-special
     * type 2, then special. A special item of type 1 therefore goes only to specialItems. Example:
     * parentCategory P and categoryCode C; an item with ctgParent P, ctgCode C, mediaType 2,
     * special false goes to typeTwoItems, and with special true it goes to specialItems. A
     * non-special item of any other type is dropped.
     */
    private void bindItems(Context context, List<CategoryMedia> accessList) {
        try {
            // Fresh lists on each bind, so two fetches of recreated views do not list an item twice.
            typeOneItems = new ArrayList<>();
            typeTwoItems = new ArrayList<>();
            specialItems = new ArrayList<>();
            for (Media m: repository.medias) {
                // Objects.equals compares the category values without throwing when either one is
                // null; two nulls count as a match.
                if(Objects.equals(m.ctgParent, TabManagerActivity.parentCategory) && m.mediaType == 1 && !m.special){
                    if(Objects.equals(m.ctgCode, TabManagerActivity.categoryCode) && m.mediaType == 1 && !m.special){
                        typeOneItems.add(m);
                    }
                }
                else if(Objects.equals(m.ctgParent, TabManagerActivity.parentCategory) && m.mediaType == 2 && !m.special){
                    if(Objects.equals(m.ctgCode, TabManagerActivity.categoryCode) && m.mediaType == 2 && !m.special){
                        typeTwoItems.add(m);
                    }
                }
                else if(Objects.equals(m.ctgParent, TabManagerActivity.parentCategory) && m.special){
                    if(Objects.equals(m.ctgCode, TabManagerActivity.categoryCode) && m.special){
                        specialItems.add(m);
                    }
                }
            }
            // The label is the only change for an empty list, because no adapter is set for it.
            emptyLabel.setVisibility(typeOneItems.size() > 0? View.GONE : View.VISIBLE);
            if(typeOneItems.size() > 0) {
                // Every adapter is built with the application context and the same shared access
                // list.
                firstRecycler.setAdapter(new MediaListAdapter(MyApplication.getAppContext(), typeOneItems, accessList));
            }
            secondEmptyLabel.setVisibility(typeTwoItems.size() > 0? View.GONE : View.VISIBLE);
            if(typeTwoItems.size() > 0) {
                secondRecycler.setAdapter(new MediaListAdapter(MyApplication.getAppContext(), typeTwoItems, accessList));
            }
            thirdEmptyLabel.setVisibility(specialItems.size() > 0 ? View.GONE : View.VISIBLE);
            if(specialItems.size() > 0){
                thirdRecycler.setAdapter(new MediaListAdapter(MyApplication.getAppContext(), specialItems, accessList));
            }
        } catch (Exception e) {
            // Any exception while filtering or binding is swallowed with only its class name
            // printed, so recyclers bound before the failure keep their new adapters.
            System.out.println(e.getClass().getName());
        }
    }

    /**
     * Builds the request URL from the site_api resource plus a u parameter: the username is
     * AES-encrypted with the enc_key resource and then URL-encoded. The checked exceptions come
     * from building this URL, before anything is queued. Results arrive later through the
     * listeners, which Volley calls on the main thread.
     */
    private void fetchItems(Context context, String username)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String fetchURL = UrlBuilder.buildApiUrl(context, R.string.site_api)
                + "&u="
                + UrlBuilder.encodeUrl(AesEncryptor.encrypt(username, getString(R.string.enc_key)));
        // The request goes on the shared ResourceManager queue; nothing is returned to the caller.
        ResourceManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, fetchURL,
                        new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Cleared before refilling, so a repeat fetch or retry replaces the
                            // lists rather than appending. If MediaList is missing, the list stays
                            // empty and the next loadItems fetches again. A parse error midway
                            // empties the list as well and skips binding.
                            repository.medias.clear();
                            JSONArray items = response.getJSONArray("MediaList");
                            for (int i = 0; i < items.length(); i++) {
                                Media m = new Media();
                                m.parseJson(context, (JSONObject) items.get(i));
                                repository.medias.add(m);
                            }
                            // The access list is cleared before it is refilled. On any failure
                            // from here the catch empties medias as well, and userMediaAccesses
                            // keeps only the entries added before the failure.
                            repository.userMediaAccesses.clear();
                            items = response.getJSONArray("UserMediaAccessList");
                            for (int i = 0; i < items.length(); i++) {
                                CategoryMedia m = new CategoryMedia();
                                m.parseJson(context, (JSONObject) items.get(i));
                                repository.userMediaAccesses.add(m);
                            }
                            // Binding reads repository.medias, so it sees exactly what was just
                            // stored.
                            bindItems(context, repository.userMediaAccesses);
                        } catch (JSONException e) {
                            repository.medias.clear();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is shown only while the fragment is visible. A failure that
                        // arrives after the fragment is hidden or detached shows nothing and
                        // triggers no retry.
                        if(isFragmentVisible()) {
                            DialogHelper.showMessageDialog(context, getString(R.string.message_fetch_error),
                                    getString(R.string.message_retry), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // A retry sends the same request again with the
                                                // captured context and username and then closes the
                                                // dialog. If the retry also fails, its own error
                                                // listener shows a new dialog under the same
                                                // visibility check.
                                                fetchItems(context, username);
                                                DialogHelper.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                }));
    }

    /**
     * checks if fragment is visible in activity.
     * @return true if is visible. false otherwise.
     */
    private boolean isFragmentVisible(){
        if(isVisible()){
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
        // initDefault sets Calligraphy's default font for the whole app, and this call repeats it
        // every time the view is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_path))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // This must be set before loadItems runs, because bindItems and the fetch listener
        // dereference it.
        repository = MediaRepository.getInstance();
        firstRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewUsual);
        secondRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewCompetition);
        thirdRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewSpecial);
        emptyLabel = (TextView) rootView.findViewById(R.id.empty_media_msg);
        secondEmptyLabel = (TextView) rootView.findViewById(R.id.empty_media_msg_competition);
        thirdEmptyLabel = (TextView) rootView.findViewById(R.id.empty_media_msg_specials);
        // The labels start hidden so nothing shows while a fetch is pending. They also stay hidden
        // if no load happens.
        emptyLabel.setVisibility(View.GONE);
        secondEmptyLabel.setVisibility(View.GONE);
        thirdEmptyLabel.setVisibility(View.GONE);
        firstRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL,false));
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the recycler's own
        // size.
        firstRecycler.setHasFixedSize(true);
        secondRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL,false));
        secondRecycler.setHasFixedSize(true);
        thirdRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL,false));
        thirdRecycler.setHasFixedSize(true);

        // load the media lists for a logged-in user
        if(SessionManager.isLoggedIn())
        {
            UserSession user = UserSession.getInstance();
            try {
                // Below KitKat nothing is loaded, so all three lists and their labels stay blank.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // The application context passed here is the one fetchItems later uses for
                    // parsing and for the retry dialog.
                    loadItems(MyApplication.getAppContext(), user.userName);
                }
            } catch (Exception e) {
                // Failures while building the encrypted URL are only printed; the view is still
                // returned, with empty lists and hidden labels.
                e.printStackTrace();
            }
        }
        return  rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // search_action is consumed and nothing else happens; the other two items start an
            // activity and then return the superclass result.
            case R.id.search_action:

                return true;
            case R.id.settings_action:
                Intent i = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
                startActivity(i);
                break;
            case R.id.video_tutorial:
                // The player gets the tutorial_video_url string under the mediaLink key, and the
                // intent carries FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                Bundle args = new Bundle();
                args.putString("mediaLink", getString(R.string.tutorial_video_url));
                intent.putExtras(args);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
