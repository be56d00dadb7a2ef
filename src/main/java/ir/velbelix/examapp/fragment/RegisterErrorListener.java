/*
 * Handles Volley errors for the registration screen's list request. When the fragment is still
 * visible, it shows a connection-error dialog whose button, through RetryClickListener, reloads
 * the lists.
 */
package ir.velbelix.examapp.fragment;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;

class RegisterErrorListener implements Response.ErrorListener {
    final RegisterFragment fragment;
    final Context context;

    RegisterErrorListener(RegisterFragment registerFragment, Context context) {
        fragment = registerFragment;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // isActive reports the fragment's visibility, so no dialog appears once the fragment is
        // hidden or detached.
        if (fragment.isActive()) {
            String title = fragment.getString(R.string.error_connection);
            String message = fragment.getString(R.string.error_no_network);
            DialogHelper.showMessageDialog(this.context, title, message, new RetryClickListener(this));
        }
    }
}
