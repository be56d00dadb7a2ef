/*
 * Hosts the sign-up fragments: on first creation it puts RegisterFragment into the loginFrame
 * container and leaves the rest of the flow to the fragments.
 */
package ir.velbelix.examapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.fragment.RegisterFragment;

/**
 * Sign-up, opened from LoginActivity's sign-up button. RegisterFragment fills the loginFrame
 * container and, once the number is registered, adds VerifyFragment over it in the same container.
 */
public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // After a configuration change the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            // This first add is not put on the back stack, so pressing back from it closes the
            // activity.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.loginFrame, new RegisterFragment())
                    .commit();
        }
    }
}
