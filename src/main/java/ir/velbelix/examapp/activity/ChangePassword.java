/*
 * Lets the logged-in user change their password. A click on the submit view runs attemptChange,
 * which checks the three fields locally and, if they pass, creates a PasswordChangeTask. The task
 * encrypts both passwords, sends them in a GET request through the shared Volley queue, and
 * reports the result. pendingTask holds the running task so that repeated clicks send only one
 * request; it is cleared when the server answers or the request fails. A result of 0 closes this
 * screen and opens ProfileActivity; a network error offers a retry dialog that sends the same task
 * again.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.model.UserProfile;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.network.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangePassword extends AppCompatActivity {
    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    TextView submitButton;

    /**
     * Non-null while a request is in flight; attemptChange returns at once if it is set.
     */
    private PasswordChangeTask pendingTask = null;

    public ChangePassword() {
        // the instance is not kept
        new UserProfile();
    }

    private boolean isValidLength(String password) {
        // Accepts 5 to 29 characters; "abcd" (4) fails and "abcde" (5) passes, as does a
        // 29-character password, but not one of 30.
        return (password.length() > 4) && password.length() < 30;
    }

    private boolean passwordsMatch(String first, String second) {
        // TextUtils.equals also treats two nulls as equal, so this does not throw on null input.
        return TextUtils.equals(first, second);
    }

    private void attemptChange() {
        // Blocks a second submission while a request is running, so double clicks send only one
        // request.
        if (pendingTask != null) {
            return;
        }

        // Old errors are cleared first so that only the problems from this attempt stay shown.
        oldPasswordInput.setError(null);
        newPasswordInput.setError(null);
        confirmPasswordInput.setError(null);

        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        String oldPassword = oldPasswordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordInput.setError(getString(R.string.error_field_required));
            focusView = oldPasswordInput;
            cancel = true;
        } else if (!isValidLength(oldPassword)) {
            oldPasswordInput.setError(getString(R.string.error_invalid_password));
            focusView = oldPasswordInput;
            cancel = true;
        }

        // The new-password checks run even when the old password has already failed, so both
        // fields can show errors at the same time.
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordInput.setError(getString(R.string.error_field_required));
            focusView = newPasswordInput;
            cancel = true;
        } else if (!isValidLength(newPassword)) {
            newPasswordInput.setError(getString(R.string.error_invalid_password));
            focusView = newPasswordInput;
            cancel = true;
        } else if (passwordsMatch(newPassword, oldPassword)) {
            newPasswordInput.setError(getString(R.string.error_change_password_same));
            focusView = newPasswordInput;
            cancel = true;
        } else if (!passwordsMatch(newPassword, confirmPassword)) {
            confirmPasswordInput.setError(getString(R.string.error_password_not_confirmed));
            focusView = confirmPasswordInput;
            cancel = true;
        }

        // focusView holds the last field that failed; for example an empty old password and a
        // short new one put the focus on the new-password field.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // With no login the valid input is dropped silently and pendingTask stays null, so the
            // user can try again.
            if (SessionManager.isLoggedIn()) {
                pendingTask = new PasswordChangeTask(oldPassword, newPassword);
                UserSession data = UserSession.getInstance();
                try {
                    pendingTask.submit(this, data.userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isActive() {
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
                .setDefaultFontPath(getString(R.string.font_name_2))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_update_password);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        oldPasswordInput = findViewById(R.id.old_password);
        newPasswordInput = findViewById(R.id.new_password);
        confirmPasswordInput = findViewById(R.id.confirm_password);

        submitButton = findViewById(R.id.update_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptChange();
            }
        });
    }

    /**
     * An inner class so that its callbacks can reach pendingTask, finish and getString of the
     * surrounding activity; it holds the two passwords for the request and for any retry.
     */
    public class PasswordChangeTask {
        private final String oldPassword;
        private final String newPassword;

        PasswordChangeTask(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        public void submit(final Context context, final String userName) {
            RequestQueue volleyRequestQueue = ResourceManager.getInstance().getRequestQueue();
            String url;

            try {
                // Each password is AES-encrypted with a key from the string resource apiPass and
                // then URL-encoded, because the cipher output goes into query parameters.
                url = UrlBuilder.buildServiceUrl(context, R.string.change_password_api) + "&u=" + userName +
                        "&cp=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(oldPassword, getString(R.string.apiPass))) +
                        "&np=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(newPassword, getString(R.string.apiPass)));
            } catch (Exception e) {
                url = "";
                e.printStackTrace();
            }

            // A GET request with no body; the listener and the error listener below both run on
            // the main thread.
            JsonObjectRequest userPasswordRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Cleared before the result is read, so a response without "result" still
                        // unblocks the next attempt.
                        pendingTask = null;
                        int result = response.getInt("result");
                        // A result of 0 means the change succeeded: the screen closes, the profile
                        // opens and a success toast shows. Any other value shows an error toast
                        // and keeps the screen open.
                        if (result == 0) {
                            finish();
                            Intent intentChangePassword = new Intent(ChangePassword.this, ProfileActivity.class);
                            startActivity(intentChangePassword);
                            TastyToast.makeText(context, getString(R.string.password_changed), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                        } else
                            TastyToast.makeText(context, getString(R.string.error_check_details), TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Cleared so the user can also submit again from the form; isActive always
                    // returns true, so the retry dialog always shows.
                    pendingTask = null;
                    if (isActive()) {
                        DialogHelper.showMessageDialog(context, getString(R.string.title_error_handle), getString(R.string.message_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Sends this same task again with the same passwords and user
                                    // name, then closes the dialog.
                                    PasswordChangeTask.this.submit(context, userName);
                                    DialogHelper.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });

            volleyRequestQueue.add(userPasswordRequest);
        }
    }
}
