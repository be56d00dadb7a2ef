/*
 * Lists the logged-in user's exams together with the user's credit. onCreate sets the font, layout
 * and list, then calls loadExams if a session exists. loadExams posts a request carrying the
 * encrypted user name. In the response, the ExamList array becomes Exam objects and UserCredit
 * becomes the credit, and showExams passes both to a new adapter. A failed request offers a retry
 * dialog that repeats loadExams, and without a session the login screen is started instead.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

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

public class ReportExamList extends AppCompatActivity {

    RecyclerView examRecyclerView;
    List<Exam> examList;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font settings are applied before setContentView, so the layout is inflated with
        // them.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.FontPath))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_report_examlist);

        // Forces left-to-right layout for the whole window, whatever direction the device language
        // would give.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        examRecyclerView = (RecyclerView) findViewById(R.id.activity_report_examlist_recyclerview);
        examRecyclerView.setLayoutManager(new LinearLayoutManager(ReportExamList.this, LinearLayoutManager.VERTICAL, false));
        examRecyclerView.setHasFixedSize(true);

        // Without a session, LoginActivity is started on top of this screen; this screen is not
        // finished and stays in the back stack with an empty list.
        if (SessionManager.isLoggedIn()) {
            UserSession userSession = UserSession.getInstance();
            try {
                loadExams(ReportExamList.this, userSession.userName);
            } catch (Exception e) {
                // A failure to encrypt or to build the request is only printed, so the list stays
                // empty.
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(ReportExamList.this, LoginActivity.class));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.exams));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private boolean isConnected() {
        return true;
    }

    private void loadExams(final Context context, final String username) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The encrypted user name is URL-encoded before it is appended, and the m parameter is
        // always 2.
        String url = UrlBuilder.buildServiceUrl(context, R.string.urlExamListNew);
        url += "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(username, getString(R.string.ei))) + "&m=" + 2;
        ResourceManager.getInstance().getRequestQueue().add(
                new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    // A fresh list is made on each response, so a retry never
                                    // appends to earlier results.
                                    examList = new ArrayList<>();
                                    examList.clear();
                                    JSONArray array = jsonObject.getJSONArray("ExamList");
                                    for (int i = 0; i < array.length(); i++) {
                                        Exam exam = new Exam();
                                        JSONObject examObject = (JSONObject) array.get(i);
                                        // Each exam is filled from its JSON object, with the
                                        // context passed along to parseJson.
                                        exam.parseJson(context, examObject);
                                        examList.add(exam);
                                    }
                                    // The response must contain both ExamList and a numeric
                                    // UserCredit. If either is missing, a JSONException is thrown
                                    // and printed, and the list is not shown.
                                    double credit = jsonObject.getDouble("UserCredit");
                                    showExams(examList, credit);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // isConnected always returns true, so every failed request shows
                                // the retry dialog.
                                if (isConnected()) {
                                    DialogHelper.showMessageDialog(context, getString(R.string.time_out),
                                            getString(R.string.retry), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        // Retry sends the same request again, then closes
                                                        // the dialog; any exception from this is printed.
                                                        loadExams(context, username);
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

    private void showExams(List<Exam> examList, double credit) {
        try {
            // Any exception while building or setting the adapter is discarded, and the list keeps
            // its previous contents.
            examRecyclerView.setAdapter(new ExamHistoryAdapter(ReportExamList.this, examList, credit));
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu appear in the toolbar.
        getMenuInflater().inflate(R.menu.menu_exam_list, menu);
        return true;
    }
}
