/*
 * One static factory that builds a title-less dialog holding only a ProgressBar and shows it at
 * once.
 */
package ir.velbelix.examapp.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Shows a modal, uncancelable progress spinner while a request runs.
 */
public class ProgressDialogHelper {

    /**
     * Creates the dialog, shows it and returns it; the caller dismisses it when the request ends.
     */
    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the spinner visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Since neither back nor an outside tap can close it, the screen stays blocked until the
        // caller calls dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
