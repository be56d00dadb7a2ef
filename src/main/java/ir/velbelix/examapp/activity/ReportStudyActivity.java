/*
 * Shows two durations for the logged-in user. onCreate checks the session and calls loadReport
 * once. loadReport sends the encrypted user name in a Volley GET. The "StudyPercent" and
 * "TotalNotCompleted" values are read as whole seconds and written to two labels as
 * hours:minutes:seconds. A failed request opens a dialog whose button repeats the same request.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.TimeOfDay;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReportStudyActivity extends AppCompatActivity {
    /**
     * Both labels are looked up in onCreate before loadReport runs, and only the response listener
     * writes them.
     */
    TextView studyTimeView;
    TextView notCompletedView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default bold font before the layout is inflated, so the views use it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.path_bold)).setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_report_study);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.report_title_student_study_minutes));
        studyTimeView = (TextView) findViewById(R.id.tv_study_time);
        notCompletedView = (TextView) findViewById(R.id.tv_not_completed);
        // The report loads only for a logged-in session; otherwise a warning toast is shown and
        // the activity closes.
        if (UserSession.getInstance().isLoggedIn()) {
            try {
                loadReport(this, UserSession.getInstance().userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            TastyToast.makeText(this, getString(R.string.txt_error_user_login_expire), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            finish();
        }
    }

    private void loadReport(final Context context, final String username) {
        String url = UrlBuilder.buildServiceUrl(context, R.string.cmd_report_total_study);
        try {
            // If encryption throws, the exception is only printed and the request goes out without
            // the "u" parameter.
            String encryptedUserName = AesEncryptor.encrypt(username, getString(R.string.aes_key));
            url += "&u=" + encryptedUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String studyPercent = response.getString("StudyPercent");
                    String notComleted = response.getString("TotalNotCompleted");

                    // An empty value becomes "0" so that Integer.parseInt does not fail on it. Any
                    // other non-numeric text still throws NumberFormatException, which the
                    // JSONException handler does not catch.
                    if (studyPercent.equals(""))
                        studyPercent = "0";
                    if (studyPercent.equals(""))
                        studyPercent = "0";
                    TimeOfDay studyTime = new TimeOfDay();
                    // The value is passed as a second count, and the hours, minutes and seconds
                    // fields of studyTime are then joined with ":".
                    studyTime.setFromSeconds(Integer.parseInt(studyPercent));
                    studyTimeView.setText(String.valueOf(studyTime.hours) + ":" + String.valueOf(studyTime.minutes) + ":" + String.valueOf(studyTime.seconds));

                    // The not-completed total gets the same empty-to-zero rule and is formatted
                    // the same way.
                    if (notComleted.equals(""))
                        notComleted = "0";
                    TimeOfDay notCompleted = new TimeOfDay();
                    notCompleted.setFromSeconds(Integer.parseInt(notComleted));
                    notCompletedView.setText(String.valueOf(notCompleted.hours) + ":" + String.valueOf(notCompleted.minutes) + ":" + String.valueOf(notCompleted.seconds));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isConnected()) {
                    // The retry button calls loadReport again with the same context and user name,
                    // then dismisses the dialog.
                    DialogHelper.showMessageDialog(context, getString(R.string.error_server), getString(R.string.error_close), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                loadReport(context, username);
                                DialogHelper.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // Volley sends the request on the shared queue, and the listeners above run once it
        // completes.
        ResourceManager.getInstance().getRequestQueue().add(request);
    }

    // Connectivity is not checked; always reports a connection
    private boolean isConnected() {
        return true;
    }

}
