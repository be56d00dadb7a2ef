/*
 * Loads the profile held in the ProfileStore singleton into seven text fields, validates the
 * edits, and sends them to the profile update service through Volley. attemptSave checks the
 * fields and creates a UserInfoUpdater. Its submit method builds the GET url, and its response
 * listener copies the returned profile back into ProfileStore. The pendingUpdate field links the
 * two: it is set when a save starts and cleared in onSubmitFinished, and further save presses are
 * ignored while it is set. showProgress swaps the input scroll view for a spinner while the
 * request runs.
 */
package ir.velbelix.examapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserProfile;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.store.ProfileStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Edits profile fields held in ProfileStore and sends them as query parameters. The screen closes
 * only after a response with state 0.
 */
public class EditInfo  extends AppCompatActivity {

    /**
     * Singleton that populateFields reads from and that the response listener in submit
     * overwrites.
     */
    ProfileStore userStore;
    /**
     * Profile parsed from the most recent update response, then copied field by field into
     * userStore.
     */
    UserProfile userInfo;

    Button saveButton;
    TextView firstNameView;
    TextView lastNameView;
    TextView mobileView;
    TextView schoolView;
    TextView momJobView;
    TextView dadJobView;
    TextView phoneView;

    /** View that contains input controls. **/
    View contentView;

    /** A spinner which is shown while the profile update is being sent. **/
    View progressView;
    /**
     * Set when a save starts and cleared in onSubmitFinished; attemptSave returns early while it
     * is non-null.
     */
    private UserInfoUpdater pendingUpdate = null;



    /**
     * Cross-fades the content and the spinner; the end listeners re-apply visibility so each view
     * ends visible or gone according to show.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Using the system short animation duration keeps both fades the same length.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            contentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Empty input counts as valid, which makes both phone fields optional; otherwise the number
     * must be 11 digits starting with 09, so 09123456789 passes while 9123456789 and 0912345678
     * fail.
     */
    private boolean isValidPhone(String phone){
        if(phone.isEmpty()){
            return  true;
        }

        return phone.matches("^09[0-9]{9}$");
    }


    /**
     * The same views feed submit, so school goes out as sc, phone as dt, momJob as mj and dadJob as
     * dj.
     */
    private  void populateFields(){
        firstNameView.setText(userStore.firstName);
        lastNameView.setText(userStore.lastName);
        mobileView.setText(userStore.introMobile);
        schoolView.setText(userStore.schoolName);
        phoneView.setText(userStore.parentNo);
        momJobView.setText(userStore.momJob);
        dadJobView.setText(userStore.dadJob);
    }

    private void attemptSave(){
        // A second press while a request is pending does nothing, which prevents duplicate update
        // requests.
        if (pendingUpdate != null) {
            return;
        }
        // Errors from a previous attempt are cleared so that only the current failures are shown.
        firstNameView.setError(null);
        lastNameView.setError(null);
        mobileView.setError(null);
        schoolView.setError(null);
        dadJobView.setError(null);
        momJobView.setError(null);
        phoneView.setError(null);

        String firstName = this.firstNameView.getText().toString();
        String lastName = this.lastNameView.getText().toString();
        String mobile = this.mobileView.getText().toString();
        String momJob = this.momJobView.getText().toString();
        String dadJob = this.dadJobView.getText().toString();
        String phone = this.phoneView.getText().toString();
        String schoolName = this.schoolView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // First and last name are required, while mobile and phone are only checked for format by
        // isValidPhone.
        if (TextUtils.isEmpty(firstName)) {
            firstNameView.setError(getString(R.string.error_field_required));
            focusView = firstNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(lastName)) {
            lastNameView.setError(getString(R.string.error_field_required));
            focusView = lastNameView;
            cancel = true;
        }

        if (!isValidPhone(mobile)) {
            mobileView.setError(getString(R.string.error_invalid_mobile));
            focusView = mobileView;
            cancel = true;
        }



        if (!isValidPhone(phone)) {
            phoneView.setError(getString(R.string.error_invalid_mobile));
            focusView = phoneView;
            cancel = true;
        }

        // Checks run top to bottom and each failure overwrites focusView, so focus lands on the
        // last failing field. For example, an empty first name plus an invalid phone focuses
        // phone. The parents' jobs and the school are not checked and may be empty.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            // mobile fills the constructor's intro parameter, so it goes out as intro; userName
            // comes from the store, not from a field.
            pendingUpdate = new UserInfoUpdater(userStore.userName, firstName, lastName, mobile, phone, momJob, dadJob, schoolName);
            pendingUpdate.submit();
        }

    }

    /**
     * Holds one fixed set of field values for one request; every field is final and set only by
     * the constructor.
     */
    public class UserInfoUpdater{
        private final String userId;
        private final String firstName;
        private final String lastName;
        private final String phone;
        private final String intro;
        private final String momJob;
        private final String dadJob;
        private final String schoolName;

        UserInfoUpdater(String username,String firstName,String lastName, String intro,String phone,String momJob,String dadJob,String schoolName) {
            this.userId = username;
            this.firstName = firstName;
            this.lastName = lastName;
            this.intro = intro;
            this.phone = phone;
            this.momJob = momJob;
            this.dadJob = dadJob;
            this.schoolName = schoolName;
        }

        /**
         * Builds the url from the service base plus eight URL-encoded query parameters and queues
         * a GET; the success, JSON failure and error paths each end in onSubmitFinished.
         */
        public void submit(){
            RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();
            String url = UrlBuilder.buildServiceUrl(EditInfo.this, R.string.update_profile);
            try{
                // If encoding throws, the whole right-hand side is abandoned before the append, so
                // the url stays the bare service url.
                url += "&id="+encode(userId) +"&n="+encode(firstName)+"&l="+encode(lastName)+"&intro="+encode(intro)+"&dt="+encode(phone)+"&mj="+encode(momJob)+"&dj="+encode(dadJob)+"&sc="+encode(schoolName);
            }catch(Exception ex){ex.printStackTrace();}
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                    new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                // The response must contain a UserInfo object; without it, the
                                // JSONException path reports failure and the store is left
                                // unchanged.
                                JSONObject info = response.getJSONObject("UserInfo");
                                userInfo = new UserProfile();
                                userInfo.parseFullProfile(getBaseContext(),info);


                                // The store is overwritten from the parsed profile before state is
                                // checked, so even a nonzero state updates it. Fields this screen
                                // does not edit, such as examTitle and fieldTitle, also take the
                                // server's values.
                                userStore.momJob = userInfo.momJob;
                                userStore.userName = userInfo.userName;
                                userStore.examTitle = userInfo.examTitle;
                                userStore.fieldTitle = userInfo.fieldTitle;
                                userStore.firstName = userInfo.firstName;
                                userStore.lastName = userInfo.lastName;
                                userStore.mobile = userInfo.mobile;
                                userStore.introMobile = userInfo.introMobile;
                                userStore.fatherName = userInfo.fatherName ;
                                userStore.examType = userInfo.examType ;
                                userStore.fieldType = userInfo.fieldType ;
                                userStore.dadJob = userInfo.dadJob ;
                                userStore.parentNo = userInfo.parentNo ;
                                userStore.schoolName = userInfo.schoolName ;



                                onSubmitFinished(userInfo.state == 0?true:false);
                            }catch(JSONException ex){
                                onSubmitFinished(false);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP errors are handled the same way as a failed state, and no
                    // message is shown to the user.
                    onSubmitFinished(false);
                }
            });
            requestQueue.add(jsonRequest);
        }

        /**
         * A null value stays null, which the string concatenation in submit writes as the text
         * null; non-null values are encoded as UTF-8, so a space becomes a plus sign.
         */
        private String encode(String value) throws UnsupportedEncodingException {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        }

        /**
         * pendingUpdate is cleared first so a later save can start, and the spinner is hidden; on
         * failure the edited text stays in the fields for another try.
         */
        protected void onSubmitFinished(Boolean result) {
            pendingUpdate = null;
            showProgress(false);
            if(result) {
                finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy's context wrapper lets the configured font reach the views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font configuration is set before setContentView inflates the layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_path))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_edit_info);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_cancel_button);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_edit_profile_activity);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userStore = ProfileStore.getInstance();

        saveButton = (Button)findViewById(R.id.save_button);
        firstNameView = (TextView) findViewById(R.id.first_name);
        lastNameView = (TextView) findViewById(R.id.last_name);
        mobileView = (TextView) findViewById(R.id.mobile);
        phoneView = (TextView) findViewById(R.id.phone);
        // The mother's job, father's job and school fields are bound to the views with ids major,
        // degree and score.
        momJobView = (TextView) findViewById(R.id.major);
        dadJobView = (TextView) findViewById(R.id.degree);
        schoolView = (TextView) findViewById(R.id.score);
        // contentView and progressView must be bound before attemptSave can call showProgress.
        contentView = findViewById(R.id.scroll_details);
        progressView = findViewById(R.id.update_progress);

        // Any exception while filling the fields is printed, and the screen still opens with the
        // save button wired below.
        try {
            populateFields();
        }catch(Exception ex){ex.printStackTrace();}
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptSave();
            }
        });
    }
}
