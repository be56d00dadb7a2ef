/*
 * Phone verification step: it asks the server to send a confirmation code and checks what the user
 * types against the code held in UserSession. On a match it confirms with the server and opens
 * MainPage. requestCode builds one of two queries depending on requestMode, which the resend link
 * sets to 0 and the submit button sets to 1. The shared response listener reads that same field to
 * decide what to do. A five-minute countdown keeps the resend link disabled between requests.
 */
package ir.velbelix.examapp.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sdsmdg.tastytoast.TastyToast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.MainPage;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.CountdownChronometer;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyFragment extends Fragment {

    private EditText codeInput;
    private Button submitButton;
    private TextView resendLink;
    private CountdownChronometer countdown;

    View progressBar;

    /**
     * Captured at construction from the session singleton that RegisterFragment filled, including
     * the confirmation code.
     */
    private UserSession session;

    /**
     * Mode 0 asks the server to send a code (cnf=0 plus the code), and mode 1 confirms it (cnf=1).
     */
    private int requestMode = 0;

    public VerifyFragment() {
        session = UserSession.getInstance();
    }

    /**
     * Fades only the progress bar; the input form stays visible.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void requestCode() {
        RequestQueue requestQueue = ResourceManager.getInstance().getRequestQueue();

        String url = UrlBuilder.buildApiUrl(getContext(), R.string.verify_phone);

        try {
            String username = UserSession.getInstance().mobile;
            try {
                // If encryption throws, the usr parameter is left off and the request is still
                // sent.
                url += "&usr=" + AesEncryptor.encrypt(username, getString(R.string.aesKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (requestMode) {
                case 0:
                    url += "&cnf=0&rndm="+session.confirmationCode;
                    break;
                case 1:
                    url += "&cnf=1";
                    break;
                // Any other mode adds no cnf parameter.
                default:
            }
        } catch (Exception ex) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Responses can arrive after the fragment is detached; returning here
                        // keeps getString, getContext and getActivity from being used without a
                        // host.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            int result = response.getInt("result");

                            // requestMode is read when the response arrives, so it reflects the
                            // most recent request made.
                            if(result==0) {
                                switch (requestMode) {
                                    case 0:
                                        // A successful send in mode 0 shows nothing.
                                        break;
                                    case 1:
                                        showProgress(false);

                                        // Marks the session active before switching to the main
                                        // screen.
                                        UserSession.getInstance().markActive();

                                        TastyToast.makeText(getContext(), getString(R.string.message_welcome), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

                                        Intent intent = new Intent(getContext(), MainPage.class);
                                        // CLEAR_TOP with NEW_TASK, together with finish() on the
                                        // current activity, leaves MainPage without this login
                                        // screen behind it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        getActivity().finish();
                                        break;
                                    default:
                                }
                            } else if (requestMode == 1) {
                                showProgress(false);
                                TastyToast.makeText(getContext(), getString(R.string.error_invalid_verify), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // Network errors hide the progress in either mode and show no message.
                showProgress(false);
            }
        }
        );
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verify, container, false);

        AdTrace.trackEvent(new AdTraceEvent("VERIFY_EVENT_TOKEN"));

        progressBar = (ProgressBar) v.findViewById(R.id.verify_progress);
        codeInput = (EditText) v.findViewById(R.id.verify_code);
        submitButton = (Button) v.findViewById(R.id.submit_verify);
        resendLink = (TextView) v.findViewById(R.id.resend_link);
        countdown = (CountdownChronometer) v.findViewById(R.id.chronometer);

        // The base is 300000 ms (five minutes) ahead of the current time; the countdown stays
        // hidden until a resend starts it.
        countdown.setBase(System.currentTimeMillis()+300000);
        countdown.setVisibility(View.INVISIBLE);

        resendLink.setPaintFlags(resendLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        codeInput.requestFocus();

        resendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables and greys the link, restarts the five-minute countdown and requests a
                // new code in mode 0.
                resendLink.setClickable(false);
                resendLink.setTextColor(getResources().getColor(R.color.softgrey));
                countdown.setVisibility(View.VISIBLE);
                countdown.setBase(System.currentTimeMillis()+300000);
                countdown.start();
                requestMode = 0;
                requestCode();
            }
        });

        // When the countdown completes, it is hidden and the link is re-enabled in its normal
        // colour.
        countdown.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                chronometer.setVisibility(View.INVISIBLE);
                resendLink.setTextColor(getResources().getColor(R.color.toolbar_tab_text));
                resendLink.setClickable(true);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any submit stops the countdown and re-enables resend before the typed code is
                // checked.
                countdown.stop();
                countdown.setVisibility(View.INVISIBLE);
                resendLink.setTextColor(getResources().getColor(R.color.toolbar_tab_text));
                resendLink.setClickable(true);

                String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    codeInput.setError(getString(R.string.error_field_required));
                    codeInput.requestFocus();
                } else if (code.equals(String.valueOf(UserSession.getInstance().confirmationCode))) {
                    showProgress(true);
                    requestMode = 1;
                    requestCode();
                } else {
                    TastyToast.makeText(getContext(), getString(R.string.error_invalid_verify), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
        });

        return v;
    }
}
