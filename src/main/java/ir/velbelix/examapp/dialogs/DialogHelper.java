/*
 * Builds and shows two kinds of custom dialog, each with no title, a transparent window background
 * and centered placement. Each show method stores its new dialog in the static dialog field, so
 * DialogHelper.dismiss closes whichever was shown last. Both cast the given context to Activity
 * and skip showing while that activity is finishing.
 */
package ir.velbelix.examapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velbelix.examapp.R;

public class DialogHelper {
    /**
     * Holds only the most recent dialog; a newer show call replaces it.
     */
    public static Dialog dialog;

    /**
     * Needs a prior show call, since before one the dialog field is null.
     */
    public static void dismiss(){
        dialog.dismiss();
    }
    /**
     * Tapping the panel closes the dialog and opens the app-verification settings screen, named by
     * explicit package and class. Touching outside the dialog also cancels it.
     */
    public static void showVerifyAppsDialog(final Context context){

        // The local copy lets the click listener dismiss this dialog even after the static field
        // points to a newer one.
        final Dialog dialog = DialogHelper.dialog = new Dialog(context);

        //use a custom dialog view
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.activity_message_dialog);


        LinearLayout okButton = (LinearLayout)dialog.findViewById(R.id.verify_apps_pnl);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClassName("com.google.android.gms", "com.google.android.gms.security.settings.VerifyAppsSettingsActivity");
                context.startActivity(intent);
            }
        });

        // optional
        // modify window params of the dialog
        DisplayMetrics dm = new DisplayMetrics();
        // context must be an Activity, or this cast throws ClassCastException.
        if(!(((Activity) context).isFinishing()))
        {
            dialog.show();
        }

        // The window settings below run whether or not show was called.
        WindowManager wm = dialog.getWindow().getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);

        // A Color.TRANSPARENT drawable paints nothing, so only the layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * Not cancelable by an outside touch, so the OK button or a tap on the message must close it.
     * A null listener makes a message tap dismiss the dialog; a given listener replaces that
     * dismissal.
     */
    public static void showMessageDialog(Context context,String title, String message, View.OnClickListener listener){
        final Dialog dialog = DialogHelper.dialog = new Dialog(context);


        //use a custom dialog view
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.layout_dialog_modal);


        TextView titleLabel = (TextView)dialog.findViewById(R.id.title_str);
        titleLabel.setText(title);

        TextView messageLabel = (TextView)dialog.findViewById(R.id.message_str);
        messageLabel.setText(message);

        if(listener == null){
            messageLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else {
            messageLabel.setOnClickListener(listener);
        }

        TextView btnOK = (TextView)dialog.findViewById(R.id.OK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // optional
        // modify window params of the dialog
        DisplayMetrics dm = new DisplayMetrics();
        if(!(((Activity) context).isFinishing()))
        {
            dialog.show();
        }

        WindowManager wm = dialog.getWindow().getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

    }
}
