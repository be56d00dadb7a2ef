/*
 * Shows the signed-in user's exams: it encrypts the user name, posts a request for the exam list,
 * parses each entry into an Exam and hands the list and the user's credit to a RecyclerView
 * adapter. When no one is signed in it opens LoginActivity instead of loading. An empty list shows
 * an empty-state text and sets no adapter, and failed requests offer a retry dialog that resends
 * the same request.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.ExamHistoryAdapter;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Exam;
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

public class ExamList extends AppCompatActivity {
    RecyclerView examRecycler;
    List<Exam> examList;
    private TextView emptyView;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_title_font))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_exam_list);
        examRecycler = (RecyclerView) findViewById(R.id.exam_history_list);
        this.emptyView = (TextView) this.findViewById(R.id.exam_empty_view);
        // Hidden until a reply arrives, so the empty text does not appear while the list is
        // loading.
        this.emptyView.setVisibility(View.GONE);

        examRecycler.setLayoutManager(new LinearLayoutManager(ExamList.this, LinearLayoutManager.VERTICAL, false));
        examRecycler.setHasFixedSize(true);

        // When signed out, LoginActivity is started but this activity is not finished, so the
        // toolbar below is still set up and no list is requested.
        if(SessionManager.isLoggedIn())
        {
            UserSession session=UserSession.getInstance();
            // Only building the URL can throw the checked exceptions caught here; the request
            // itself reports failures through its error listener.
            try {
                loadExamList(ExamList.this, session.userName);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else{
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.examlist_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadExamList(final Context context, final String userName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The user name is encrypted with the key from resources and then URL-encoded before it
        // goes into the query string; m=1 is always appended.
        String fetchUrl = UrlBuilder.buildServiceUrl(context, R.string.examlist_get_url) + "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(userName, getString(R.string.encrypt_key))) + "&m=1";
        // A POST with an empty JSON body; every parameter travels in the URL.
        ResourceManager.getInstance().getRequestQueue().add(
                new JsonObjectRequest(Request.Method.POST, fetchUrl, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // A new list is made per reply, so a retried load never
                                    // appends to an earlier result.
                                    examList = new ArrayList<>();
                                    examList.clear();
                                    Exam exam;
                                    JSONArray jExams = response.getJSONArray("ExamList");
                                    for (int i = 0; i < jExams.length(); i++) {
                                        exam = new Exam();
                                        exam.parseJson(context,(JSONObject) jExams.get(i));
                                        examList.add(exam);
                                    }
                                    // UserCredit must be present: without it a JSONException is
                                    // thrown and nothing is shown, even if every exam parsed.
                                    double userCredit = response.getDouble("UserCredit");
                                    showExamList(examList, userCredit);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // canRetry always returns true, so every failure shows a dialog
                                // whose button resends with the same context and user name and
                                // then closes the dialog.
                                if (canRetry()) {
                                    DialogHelper.showMessageDialog(context, getString(R.string.error_connection), getString(R.string.common_retry), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                loadExamList(context, userName);
                                                DialogHelper.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                ));


    }

    private void showExamList(List<Exam> result,double userCredit) {
        try {
            // Zero exams show the empty view and set no adapter; any count above zero hides the
            // view and binds the list together with the credit.
            emptyView.setVisibility(result.size()>0?View.GONE:View.VISIBLE);
            if (result.size() > 0) {

                examRecycler.setAdapter(new ExamHistoryAdapter(ExamList.this, result,userCredit));
            }
        } catch (Exception ex) {

        }
    }

    private boolean canRetry() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the about menu; returning true lets it be shown.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }
}
