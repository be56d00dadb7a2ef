package ir.velbelix.examapp.fragment;

import android.content.Context;

import b.a.a.n;
import b.a.a.s;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.DialogHelper;

class RegisterErrorListener implements n.a_2 {
    final RegisterFragment fragment;
    final Context context;

    RegisterErrorListener(RegisterFragment registerFragment, Context context) {
        fragment = registerFragment;
        this.context = context;
    }

    @Override
    public void a(s error) {
        if (fragment.isActive()) {
            String title = fragment.getString(R.string.error_connection);
            String message = fragment.getString(R.string.error_no_network);
            DialogHelper.showMessageDialog(this.context, title, message, new RetryClickListener(this));
        }
    }
}
