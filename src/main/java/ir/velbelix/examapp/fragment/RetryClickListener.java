/*
 * Handles the retry button: it reloads the registration lists using the fragment and context kept
 * by the RegisterErrorListener, then dismisses the dialog through DialogHelper.
 */
package ir.velbelix.examapp.fragment;

import android.view.View;

import ir.velbelix.examapp.dialogs.DialogHelper;

class RetryClickListener implements View.OnClickListener
{
    final RegisterErrorListener listener;

    RetryClickListener(RegisterErrorListener registerErrorListener)
    {
        listener = registerErrorListener;
    }

    @Override
    public void onClick(View view) {
        listener.fragment.loadLists(listener.context);
        DialogHelper.dismiss();
    }
}
