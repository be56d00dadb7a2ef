/*
 * Exposes methods that page JavaScript can call on the hosting screen: open an exam screen by
 * code, close the current activity, or show a long toast.
 */
package ir.velbelix.examapp.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import ir.velbelix.examapp.activity.ExamExecute;

public class WebAppInterface {
    Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void OpenExam(long examCode) {
        Intent exam = new Intent(context, ExamExecute.class);
        // The long is narrowed to int, so only codes within int range arrive unchanged, stored
        // under the extra key "Code".
        exam.putExtra("Code", (int) examCode);
        context.startActivity(exam);
    }

    /**
     * The context must be an Activity, otherwise the cast throws.
     */
    @JavascriptInterface
    public void goBack() {
        ((Activity) context).finish();
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
    }
}
