/*
 * Registration screen that collects a mobile number, a field and a grade, sends them to the
 * registration API, and on success stores the session and opens VerifyFragment. onCreateView wires
 * the views and starts loadLists, whose response fills the shared DataCache and this fragment's
 * fieldList and gradeList. Picking a field builds filteredGrades from gradeList by parent code,
 * and the grade picker offers only that subset. The submit button runs attemptRegister, which
 * validates input and starts at most one RegisterTask at a time. That task's response callback
 * clears pendingRegister, restores the form and navigates.
 */
package ir.velbelix.examapp.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sdsmdg.tastytoast.TastyToast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.data.DataCache;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.TitleItem;
import ir.velbelix.examapp.model.UserProfile;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;
import ir.velbelix.examapp.fragment.SelectionDialog;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {
    EditText phoneInput;
    EditText fieldInput;
    EditText gradeInput;
    Button submitButton;
    View progressView;
    View formView;
    TextView helpText;
    TextView phoneLabel;

    /**
     * Last profile parsed from the registration response; its state value decides whether
     * registration counts as successful.
     */
    UserProfile userInfo;
    List<Category> gradeList;
    List<Category> fieldList;
    /**
     * Grades whose parent equals the selected field code; rebuilt on each field selection and null
     * until the first one.
     */
    List<Category> filteredGrades;

    /**
     * Exam items from the list response, replaced with a new list on every load.
     */
    List<TitleItem> examList;

    private Context context;

    /**
     * Push registration id read from shared preferences; it may be null and is sent as the d query
     * parameter.
     */
    String regId;

    /**
     * Non-null while a registration request is in flight; attemptRegister returns early then, so
     * repeated taps send only one request.
     */
    private RegisterTask pendingRegister = null;

    /**
     * Codes of the picked field and grade, where 0 means nothing picked; attemptRegister rejects
     * that.
     */
    int fieldId = 0;
    int gradeId = 0;

    /**
     * Fetches the search filters with a GET and rebuilds the shared DataCache fields and grades as
     * well as this fragment's lists. On failure, RegisterErrorListener offers a retry that calls
     * this method again with the same context.
     */
    void loadLists(final Context context) {
        final String url = UrlBuilder.buildApiUrl(context, R.string.get_search_filters);

        JSONObject params = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DataCache dataCache = DataCache.getInstance();
                        // The cache lists are emptied before parsing, so each successful load
                        // replaces their contents rather than adding to them.
                        dataCache.fields.clear();
                        dataCache.grades.clear();

                        examList = new ArrayList<>();
                        examList.clear();

                        try {
                            // The keys FieldList, ExamList and GradeList are read in that order; a
                            // missing key throws JSONException, which is logged and leaves the
                            // lists filled up to that point.
                            JSONArray fieldArray = response.getJSONArray("FieldList");
                            for (int j = 0; j < fieldArray.length(); j++) {
                                Category category = new Category();
                                category.parseJson(context, (JSONObject) fieldArray.get(j));
                                dataCache.fields.add(category);
                            }
                            fieldList.addAll(dataCache.fields);

                            JSONArray examArray = response.getJSONArray("ExamList");
                            for (int j = 0; j < examArray.length(); j++) {
                                TitleItem titleItem = new TitleItem();
                                titleItem.parseJson((JSONObject) examArray.get(j));
                                examList.add(titleItem);
                            }

                            JSONArray gradeArray = response.getJSONArray("GradeList");
                            for (int j = 0; j < gradeArray.length(); j++) {
                                Category category = new Category();
                                category.parseJson(context, (JSONObject) gradeArray.get(j));
                                dataCache.grades.add(category);
                            }
                            gradeList.addAll(dataCache.grades);

                            // Both title lists start with a prompt entry, so index 0 is the prompt
                            // and item n of the source list sits at n + 1.
                            List<String> fieldTitleArray = new ArrayList<>();
                            fieldTitleArray.add(context.getString(R.string.select_field));
                            for (Category field : dataCache.fields) {
                                fieldTitleArray.add(field.title);
                            }

                            List<String> examTitleArray = new ArrayList<>();
                            examTitleArray.add(context.getString(R.string.select_exam));
                            for (TitleItem item : examList) {
                                examTitleArray.add(item.title);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new RegisterErrorListener(this, context)
        );
        // Uses the app-wide request queue held by ResourceManager, the same queue RegisterTask
        // uses.
        RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Cross-fades the form and the progress view. Visibility is set before animating and again in
     * onAnimationEnd, so each view ends in the requested state. Platforms older than HONEYCOMB_MR2
     * just toggle visibility without animation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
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
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Accepts exactly eleven digits starting with 09, e.g. 09123456789 passes while 9123456789 and
     * 091234567890 fail.
     */
    private boolean isValidPhone(String phone) {
        return phone.matches("^09[0-9]{9}$");
    }

    /**
     * Checks run in a fixed order: phone empty, phone format, grade, then field. The first failure
     * marks its view and focuses it. Only when all pass does it show progress and send one
     * RegisterTask.
     */
    private void attemptRegister() {
        if (pendingRegister != null) {
            return;
        }

        // phoneLabel and phoneInput are both looked up from R.id.phone, so errors set here appear
        // on the same view whose text is read below.
        phoneLabel.setError(null);

        String mobile = phoneInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(mobile)) {
            phoneLabel.setError(getString(R.string.error_field_required));
            focusView = phoneLabel;
            cancel = true;
        } else if (!isValidPhone(mobile)) {
            phoneLabel.setError(getString(R.string.error_invalid_phone));
            focusView = phoneLabel;
            cancel = true;
        } else if (gradeId == 0) {
            gradeInput.setError(getString(R.string.error_select_grade));
            focusView = gradeInput;
            cancel = true;
        } else if (fieldId == 0) {
            fieldInput.setError(getString(R.string.error_select_field));
            focusView = fieldInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            pendingRegister = new RegisterTask(mobile, regId);
            pendingRegister.sendRegistration();
        }
    }

    /**
     * Reads the value stored under "regId" in the "ah_firebase" preferences file; regId becomes
     * null when nothing is stored.
     */
    private void loadRegId() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = pref.getString("regId", null);
        Log.e("id", "Firebase reg id: " + regId);
    }

    /**
     * On "registrationComplete", the receiver subscribes to the "global" topic and re-reads the
     * id. The method ends by reading the stored id directly, so regId is refreshed before
     * attemptRegister passes it to RegisterTask.
     */
    private void registerPushReceiver() {
        // the receiver is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("global");

                    loadRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                }
            }
        };

        loadRegId();
    }

    /**
     * RegisterErrorListener calls this to decide whether its error dialog should appear.
     */
    final boolean isActive() {
        return this.isVisible();
    }

    /**
     * One registration attempt: it builds the query from the chosen field and grade, sends it, and
     * reports through onRegisterResponse. The fragment relies on that callback to clear
     * pendingRegister.
     */
    public class RegisterTask {
        private final String phone;
        private final String deviceId;

        RegisterTask(String phone, String deviceId) {
            this.phone = phone;
            this.deviceId = deviceId;
        }

        public void sendRegistration() {
            RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();

            String url = UrlBuilder.buildApiUrl(context, R.string.register_user);
            try {
                // Finds the field code by matching the displayed title text. The local fieldId and
                // gradeId strings shadow the int fields and stay empty if no title matches.
                String field = fieldInput.getText().toString();
                String fieldId = "";
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).title.equals(field)) {
                        fieldId = String.valueOf(fieldList.get(i).code);
                        break;
                    }
                }

                String grade = gradeInput.getText().toString();
                String gradeId = "";
                // A grade matches only if its title equals the input and its parent string equals
                // the field code found above.
                for (int i = 0; i < filteredGrades.size(); i++) {
                    if (filteredGrades.get(i).title.equals(grade)) {
                        if (filteredGrades.get(i).parent.equals(fieldId)) {
                            gradeId = String.valueOf(filteredGrades.get(i).code);
                            break;
                        }
                    }
                }

                final UserSession session = UserSession.getInstance();
                // nextInt(90000) yields 0 to 89999, so the stored code is 10000 to 99999 and
                // always has five digits. VerifyFragment compares the typed code with this value.
                session.confirmationCode = (new SecureRandom()).nextInt(90000) + 10000;
                // If anything in this block throws, the exception is logged and the request still
                // goes out with the URL built so far.
                url += "&mo=" + this.phone + "&ft=" + fieldId + "&g=" + gradeId + "&rndm=" + session.confirmationCode + "&loc=2&d=" + deviceId;

            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int state;
                                JSONObject userInfoJson = response.getJSONObject("UserInfo");

                                userInfo = new UserProfile();
                                userInfo.parseProfile(context, userInfoJson);
                                state = userInfo.state;

                                boolean registered;
                                // States 0 and -3 count as registered, and -3 also stores the
                                // phone as the user name. Any other server state reports failure
                                // with that state.
                                if (state == 0) {
                                    final UserSession session = UserSession.getInstance();
                                    session.loadFromJson(userInfoJson, deviceId);
                                    session.saveToPreferences();

                                    registered = true;
                                } else if (state == -3) {
                                    final UserSession session = UserSession.getInstance();
                                    session.loadFromJsonWithUserName(userInfoJson, deviceId, phone);
                                    session.saveToPreferences();

                                    registered = true;
                                } else {
                                    registered = false;
                                }

                                onRegisterResponse(registered, state);
                            } catch (JSONException e) {
                                // -2 stands for a parse or network failure here, and it is the
                                // only state for which onRegisterResponse shows an error.
                                onRegisterResponse(false, -2);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onRegisterResponse(false, -2);
                }
            }
            );

            // Sets a 50000 ms timeout with one retry; Volley adds timeout times the multiplier on
            // retry, so with 1.0 the retry's timeout is 100000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(50000,
                    1,
                    1.0f));
            requestQueue.add(request);
        }

        protected void onRegisterResponse(final Boolean success, int state) {
            // Cleared before the isAdded check, so a new attempt is possible even when the
            // response arrives after the fragment was detached.
            pendingRegister = null;
            if (!isAdded()) {
                return;
            }
            showProgress(false);

            // Records today's date as yyyy/MM/dd on the session and saves it. It then adds
            // VerifyFragment to loginFrame with a back-stack entry, so back returns to this form.
            if (success) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                String formattedDate = df.format(Calendar.getInstance().getTime());
                UserSession.getInstance().registerDate = formattedDate;
                UserSession.getInstance().saveToPreferences();

                Fragment fragment = new VerifyFragment();

                androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.add(R.id.loginFrame, fragment);
                fragmentTransaction.commit();
            } else {
                // Other failure states show no message; the form simply becomes visible again with
                // its entered values.
                if (state == -2) {
                    phoneLabel.setError(getString(R.string.error_server_comunication));
                    phoneLabel.requestFocus();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        // Kept in a field because the loadLists and RegisterTask callbacks use it after this
        // method returns.
        context = getContext();

        ResourceManager rm = ResourceManager.getInstance();
        rm.getFontManager();

        // The list response appends to fieldList and gradeList, so both must exist before a
        // response is delivered. They are created a few lines below, before this method returns.
        loadLists(context);

        // Reports a registration event to AdTrace with a fixed event token.
        AdTrace.trackEvent(new AdTraceEvent("REGISTER_EVENT_TOKEN"));

        gradeList = new ArrayList<>();
        fieldList = new ArrayList<>();
        phoneLabel = (TextView) v.findViewById(R.id.phone);
        gradeInput = (EditText) v.findViewById(R.id.grade);
        fieldInput = (EditText) v.findViewById(R.id.field);

        submitButton = (Button) v.findViewById(R.id.submit_button);
        progressView = v.findViewById(R.id.progress);
        formView = v.findViewById(R.id.phone_form);

        phoneInput = (EditText) v.findViewById(R.id.phone);
        // Choosing a field sets fieldId and rebuilds filteredGrades by parsing each grade's parent
        // as an integer. For example, with field code 3 only grades whose parent is "3" are kept.
        fieldInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldList == null) {
                    return;
                }
                SelectionDialog selectionDialog = new SelectionDialog(fieldList,
                        new SelectionDialog.SelectionListener() {
                            @Override
                            public void onItemSelected(int index) {
                                fieldInput.setText(fieldList.get(index).title);
                                fieldId = fieldList.get(index).code;

                                filteredGrades = new ArrayList<Category>();
                                for (int i = 0; i < gradeList.size(); i++) {
                                    int parent = Integer.valueOf(gradeList.get(i).parent);
                                    if (parent == fieldId) {
                                        filteredGrades.add(gradeList.get(i));
                                    }
                                }
                            }
                        }, 1);

                selectionDialog.show(getFragmentManager(), selectionDialog.getTag());
            }
        });

        gradeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field must be picked first, because filteredGrades is only built when a field
                // is selected.
                if (fieldId == 0) {
                    TastyToast.makeText(getContext(), getString(R.string.error_select_field), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    return;
                }

                SelectionDialog selectionDialog = new SelectionDialog(filteredGrades,
                        new SelectionDialog.SelectionListener() {
                            @Override
                            public void onItemSelected(int index) {
                                gradeInput.setText(filteredGrades.get(index).title);
                                gradeId = filteredGrades.get(index).code;
                            }
                        }, 2);

                selectionDialog.show(getFragmentManager(), selectionDialog.getTag());
            }
        });

        helpText = (TextView) v.findViewById(R.id.help_text);

        SpannableString helpMessage=  new SpannableString("در صورت بروز هرگونه مشکل با شماره\n02155501234\nتماس حاصل فرمایید");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.landPhone)));
                startActivity(intent);
            }
        };
        // The clickable span covers a fixed character range, 34 to 44, of the message, so editing
        // the text means updating these offsets. The number dialled comes from R.string.landPhone,
        // not from the text.
        helpMessage.setSpan(clickableSpan, 34, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        helpText.setText(helpMessage);
        // LinkMovementMethod is what lets the span receive clicks.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap re-reads the push id before validating and sending.
                registerPushReceiver();
                attemptRegister();
            }
        });

        return v;
    }
}
