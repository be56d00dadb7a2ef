/*
 * On creation the session is checked, and the screen either redirects to LoginActivity or queues a
 * request for the user's full info. The response is parsed into a UserProfile, whose fields are
 * copied one by one into the ProfileStore singleton, and the name and field labels are filled from
 * it. Logout sends a request; only a success code clears the session and returns to login. Network
 * errors offer a retry dialog for the info load and a warning toast for logout.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserProfile;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.store.ProfileStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the logged-in user's name and field, copies the full profile into the shared ProfileStore,
 * and offers edit, password change, transactions and logout.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Assigned from ProfileStore.getInstance() in onCreate. loadUserInfo writes the parsed profile
     * into it.
     */
    ProfileStore userProfile;
    TextView nameView;
    TextView fieldView;
    Button editButton;
    Button logoutButton;
    Button changePasswordButton;
    Button transactionsButton;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrap must happen here, before inflation, for the font attribute to take
        // effect on this layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the process-wide Calligraphy default to R.string.fontName. ReportActivity sets a
        // different font, so the default in effect depends on which screen was created last.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.fontName))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_profile);

        //Set up toolbar
        Toolbar tb = (Toolbar) findViewById(R.id.myToolbar);

        tb.setNavigationIcon(R.drawable.ic_arrow_back_primary_24);
        setSupportActionBar(tb);

        setTitle(R.string.txtProfile);

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userProfile = ProfileStore.getInstance();
        nameView = (TextView) findViewById(R.id.txtName);
        fieldView = (TextView) findViewById(R.id.txtCredit);
        editButton = (Button) findViewById(R.id.editProfile);
        logoutButton = (Button) findViewById(R.id.logout);
        changePasswordButton = (Button) findViewById(R.id.changePassword);
        transactionsButton = (Button) findViewById(R.id.transactions);

        // finish does not stop onCreate, so on this path the button listeners below are still
        // attached before the activity closes.
        if (!UserSession.getInstance().isLoggedIn()) {
            Intent i = new Intent(ProfileActivity.this, LoginActivity.class);
            startActivity(i);
            finish();

        } else {
            try {
                // The user name is encrypted inside loadUserInfo. Any crypto exception is printed,
                // and the labels keep their layout text.
                loadUserInfo(ProfileActivity.this, UserSession.getInstance().userName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileActivity.this, EditInfo.class);
                startActivity(i);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout(ProfileActivity.this);
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, ChangePassword.class));
            }
        });

        transactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, TransactionReport.class));
            }
        });
    }

    /**
     * Logs out on the server. The local session is cleared only after the server replies with
     * result 0.
     */
    private void logout(final Context context) {

        String url = UrlBuilder.buildServiceUrl(context, R.string.userLogout);


        // When no session exists, the request is still sent, without either parameter.
        if (UserSession.getInstance().isLoggedIn()) {
            try {
                // Unlike in loadUserInfo, the name here is only URL-encoded, not encrypted, and
                // the token is appended as is. If encoding throws, neither parameter is added.
                url += "&mo=" + UrlBuilder.encodeUrl(UserSession.getInstance().userName);
                url += "&d=" + UserSession.getInstance().token;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Only result 0 clears the session and opens LoginActivity. Any other
                            // value leaves the user on this screen with no message, and a missing
                            // key is printed as a JSONException.
                            int result = response.getInt("result");
                            if (result == 0) {
                                SessionManager.clearSession();

                                Intent i = new Intent(ProfileActivity.this, LoginActivity.class);
                                startActivity(i);
                                // Finishing after the login screen starts removes the profile
                                // screen, so pressing back does not return to it.
                                finish();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed logout shows only a short warning toast. The session is kept, so the
                // user stays logged in locally.
                TastyToast.makeText(ProfileActivity.this, "اشکال در برقراری ارتباط با سرور", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            }
        });

        // Add the request to the ResourceManager queue
        ResourceManager appResourceManager = ResourceManager.getInstance();
        appResourceManager.getRequestQueue().add(request);

    }

    /**
     * Fetches the user's full record with the same encrypted u parameter that fetchCredit in
     * PopUpDebit uses, but sends it as GET to the user info service.
     */
    private void loadUserInfo(final Context context, final String userName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


        String url = UrlBuilder.buildServiceUrl(context, R.string.userGetInfo) + "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(userName, getString(R.string.commonKey)));

        JSONObject jsonRequest = new JSONObject();

        // Request a JSON object response
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, jsonRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        JSONObject userInfo = null;
                        try {
                            // A response without UserInfo throws here, before any field is copied,
                            // so the store keeps its earlier values.
                            userInfo = response.getJSONObject("UserInfo");

                            UserProfile profile = new UserProfile();
                            profile.parseFullProfile(context, userInfo);
                            // Each of the fourteen fields is copied into the existing store object
                            // rather than replacing it. A field added to UserProfile must also be
                            // added to this list to reach ProfileStore.
                            userProfile.momJob = profile.momJob;
                            userProfile.userName = profile.userName;
                            userProfile.examTitle = profile.examTitle;
                            userProfile.fieldTitle = profile.fieldTitle;
                            userProfile.firstName = profile.firstName;
                            userProfile.lastName = profile.lastName;
                            userProfile.mobile = profile.mobile;
                            userProfile.fatherName = profile.fatherName;
                            userProfile.examType = profile.examType;
                            userProfile.fieldType = profile.fieldType;
                            userProfile.dadJob = profile.dadJob;
                            userProfile.parentNo = profile.parentNo;
                            userProfile.schoolName = profile.schoolName;
                            userProfile.introMobile = profile.introMobile;

                            // Example: first name A and last name B give the label "A B".
                            nameView.setText(profile.firstName + " " + profile.lastName);
                            // fieldView shows the field title after the txtField label, not a
                            // credit value.
                            fieldView.setText(getString(R.string.txtField) + " " + profile.fieldTitle);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A retry that fails calls this listener again, so the dialog is shown once more
                // for each failed attempt.
                if (canRetry()) {
                    //Show network error dialog
                    DialogHelper.showMessageDialog(context, getString(R.string.networkTroubles), getString(R.string.tryAgain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Retries with the same context and user name. dismiss is skipped
                                // if the call throws, which leaves the dialog open.
                                loadUserInfo(context, userName);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }
            }
        });

        // Add the request to the ResourceManager queue
        ResourceManager appResourceManager = ResourceManager.getInstance();
        appResourceManager.getRequestQueue().add(request);

    }

    /**
     * Returns true in every case, so the retry dialog is offered on every error in loadUserInfo.
     */
    private boolean canRetry() {
        return true;
    }
}
