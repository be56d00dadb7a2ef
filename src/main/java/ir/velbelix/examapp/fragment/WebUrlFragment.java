/*
 * Builds a WebView in code, configures it through WebViewConfigurator, then picks one of two page
 * URLs from string resources by mode. For a logged-in user it adds the user name as an encrypted,
 * URL-encoded query parameter. The WebView is the fragment's whole view and nothing is kept in
 * fields, so each new view loads the page again.
 */
package ir.velbelix.examapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.helper.AesEncryptor;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserSession;
import ir.velbelix.examapp.network.WebViewConfigurator;

/**
 * Shows the online exam web page of the "mode" argument (1: the online exam list, 2: the exams
 * being held) for the logged-in user. The page talks to the app through WebViewConfigurator's
 * "AppInterface" (WebAppInterface), which opens an exam in ExamExecute.
 */
public class WebUrlFragment extends Fragment {

    public WebUrlFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The activity is the interface's context, so goBack can finish it.
        new WebViewConfigurator(getActivity()).configure(webView);

        // Missing arguments or a missing mode key give 1, and any value other than 2 loads the
        // online exam list.
        int mode = getArguments() != null ? getArguments().getInt("mode", 1) : 1;
        String url = UrlBuilder.buildUrl(getActivity(),
                mode == 2 ? R.string.exam_holding_url : R.string.exam_online_list_url);
        if (SessionManager.isLoggedIn()) {
            try {
                // The name is encrypted with the encrypt_key string and URL-encoded before it is
                // appended as the u parameter.
                url += "&u=" + UrlBuilder.encodeUrl(AesEncryptor.encrypt(UserSession.getInstance().userName,
                        getString(R.string.encrypt_key)));
            } catch (Exception e) {
                // If encryption fails, the page still loads, only without the u parameter.
                e.printStackTrace();
            }
        }
        webView.loadUrl(url);
        return webView;
    }
}
