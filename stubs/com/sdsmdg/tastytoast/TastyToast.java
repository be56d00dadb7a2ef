/*
 * Stand-in for TastyToast (com.sdsmdg.tastytoast:tastytoast), which no Maven registry serves.
 * Written from the app's calls: makeText(Context, String, length, type) shows a real
 * android.widget.Toast whose background colour tells the type of message, and returns it.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class TastyToast {

    // length, the same values as Toast.LENGTH_SHORT / Toast.LENGTH_LONG
    public static final int LENGTH_SHORT = 0;

    // type of message
    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    /**
     * Only the text is drawn here, on a rounded box coloured by type, while the library's toast
     * also shows an animated icon for each type.
     */
    public static Toast makeText(Context context, String msg, int length, int type) {
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(colorOf(type));
        background.setCornerRadius(8 * density);

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        text.setPadding(2 * padding, padding, 2 * padding, padding);
        text.setBackground(background);

        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(length);
        toast.show();
        return toast;
    }

    private static int colorOf(int type) {
        switch (type) {
            case SUCCESS:
                return Color.rgb(46, 125, 50);   // green
            case WARNING:
                return Color.rgb(230, 81, 0);    // orange
            case ERROR:
                return Color.rgb(198, 40, 40);   // red
            // The library has INFO, DEFAULT and CONFUSING types besides; here those and any other
            // number get this plain colour.
            default:
                return Color.rgb(69, 90, 100);   // blue grey
        }
    }
}
