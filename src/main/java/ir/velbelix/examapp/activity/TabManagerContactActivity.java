/*
 * Shows the contact screen. When the session is logged in, it fetches the responder lists over
 * Volley and sorts each entry into one of six lists on the shared ResponderRepository, split by
 * responder type and by whether it came from the school list. It then builds a one-page pager
 * around ResponderMenuFragment. Before a successful response nothing sets an adapter on the pager,
 * and when the user is not logged in no request is sent. A failed request opens a retry dialog
 * that resends the same request, and paging is switched on only when both the regular and the
 * school groups hold at least one responder.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.data.ResponderRepository;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.fragment.ResponderMenuFragment;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.CustomViewPager;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Responder;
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

public class TabManagerContactActivity extends AppCompatActivity {

    private CustomViewPager viewPager;
    /**
     * Shared singleton; parseResponders clears and refills its six lists on each response.
     */
    private ResponderRepository responders;
    /**
     * Set by parseResponders: true when any of the three regular lists is non-empty.
     * hasSchoolResponders does the same for the three school lists.
     */
    private boolean hasResponders = false;
    private boolean hasSchoolResponders = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must come after super.onBackPressed, which finishes the
        // activity, so the slide animation applies to that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_from_right_in, R.anim.left_from_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_tab_manager_contact);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.contact_us));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish so the arrow gets the same exit
                // animation as the back key.
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.viewpager_contact);
        responders = ResponderRepository.getInstance();

        if (SessionManager.isLoggedIn()) {
            UserSession userSession = UserSession.getInstance();
            try {
                // userName is passed as the mobileNumber argument. An encryption failure is only
                // printed, and the pager then stays without an adapter.
                loadContacts(this, userSession.userName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }


    /**
     * Builds the GET URL from the get_contact_or_responder resource and appends the encrypted
     * mobile number as the usr parameter. It queues the request and returns at once; results
     * arrive later through the two listeners. The throws clause covers AesEncryptor failures,
     * which happen before anything is queued.
     */
    private void loadContacts(final Context context, final String mobileNumber) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String strUrl = UrlBuilder.buildUrl(context, R.string.get_contact_or_responder);
        // The second argument is taken from the iv string resource.
        String encryptedUser = AesEncryptor.encrypt(mobileNumber,getString(R.string.iv));
        String url = strUrl + "&usr=" + encryptedUser;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponders(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // isActive returns true, so every error opens the retry dialog.
                        if (isActive()) {
                            DialogHelper.showMessageDialog(context, getString(R.string.msg_error), getString(R.string.txt_retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // loadContacts runs before dismiss, so if it throws, the
                                    // dialog stays open. A call that succeeds only queues a new
                                    // request, and a failure of that request opens a new dialog.
                                    try {
                                        loadContacts(context, mobileNumber);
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


    /**
     * Called from parseResponders on each successful response, so every response installs a new
     * adapter on the same pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        ContactTabPagerAdapter adapter = new ContactTabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new ResponderMenuFragment(), "Tab 1");

        viewPager.setAdapter(adapter);
    }

    /**
     * Uses the same parallel fragment and title lists as the adapter in TabManagerActivity; index
     * i in both lists is the same page.
     */
    class ContactTabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ContactTabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Clears all six lists first, so a response replaces earlier data instead of adding to it.
     * Each entry of ResponderList and then SchoolResponderList becomes a new Responder, filed by
     * responderType; types other than 1, 2 and 3 are dropped. getJSONArray throws JSONException
     * for a missing key, which ends the method at that point. A missing ResponderList leaves all
     * six lists empty and no adapter set. A missing SchoolResponderList leaves only the three
     * regular lists filled.
     */
    private void parseResponders(JSONObject responsesObj) {
        JSONArray responseArr;
        Responder responder;
        try {
            responders.typeOneResponders.clear();
            responders.typeTwoResponders.clear();
            responders.typeThreeResponders.clear();
            responders.typeOneSchoolResponders.clear();
            responders.typeTwoSchoolResponders.clear();
            responders.typeThreeSchoolResponders.clear();

            responseArr = responsesObj.getJSONArray("ResponderList");

            for (int i = 0; i < responseArr.length(); i++) {
                responder = new Responder();
                responder.parseJson((JSONObject) responseArr.get(i));
                if (responder.responderType == 1) {
                    responders.typeOneResponders.add(responder);
                } else if (responder.responderType == 2) {
                    responders.typeTwoResponders.add(responder);
                } else if (responder.responderType == 3) {
                    responders.typeThreeResponders.add(responder);
                }
            }

            responseArr = responsesObj.getJSONArray("SchoolResponderList");
            for (int i = 0; i < responseArr.length(); i++) {
                responder = new Responder();
                responder.parseJson((JSONObject) responseArr.get(i));
                if (responder.responderType == 1) {
                    responders.typeOneSchoolResponders.add(responder);
                } else if (responder.responderType == 2) {
                    responders.typeTwoSchoolResponders.add(responder);
                } else if (responder.responderType == 3) {
                    responders.typeThreeSchoolResponders.add(responder);
                }
            }

            // Example: two type-1 entries and no school entries give hasResponders true and
            // hasSchoolResponders false, so paging is disabled below.
            hasResponders = !(responders.typeOneResponders.size() == 0 && responders.typeTwoResponders.size() == 0 && responders.typeThreeResponders.size() == 0);
            hasSchoolResponders = !(responders.typeOneSchoolResponders.size() == 0 && responders.typeTwoSchoolResponders.size() == 0 && responders.typeThreeSchoolResponders.size() == 0);

            // Runs only after all six lists are filled and both flags are computed.
            setupViewPager(viewPager);
            // Paging is enabled only when both flags are true; one empty group, or both, turns it
            // off.
            if (hasResponders && hasSchoolResponders) {
                viewPager.setPagingEnabled(true);
            } else {
                viewPager.setPagingEnabled(false);
            }

            refreshTabs();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void refreshTabs() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same handling as the other screens: settings is consumed, while profile and
        // video_tutorial start their activity and fall through to super.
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
     * Returns true unconditionally, so the error listener never skips the dialog.
     */
    private boolean isActive() {
        return true;
    }

}
