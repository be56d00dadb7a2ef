/*
 * Builds a payment or debit web address from the fragment's arguments and the logged-in user,
 * opens it in an external browser, then removes itself from its fragment manager. onCreateView
 * does everything in one pass: it reads the arguments, picks a URL layout from the mode value, and
 * starts an ACTION_VIEW intent. It then commits the removal before returning the inflated view.
 * Modes 1 and 3 also read three label fields from the shared MediaRepository instance to extend
 * the title.
 */
package ir.velbelix.examapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.repository.MediaRepository;
import ir.velbelix.examapp.helper.SessionManager;
import ir.velbelix.examapp.helper.UrlBuilder;
import ir.velbelix.examapp.model.UserSession;

/**
 * A simple {@link Fragment} subclass.
 */
public class PaymentFragment extends Fragment {

    String paymentUrl;

    public PaymentFragment() {

    }

    long invoiceCode = 0;

    /**
     * Stays empty when no user is logged in, so the URL then carries an empty user segment.
     */
    String userId = "";
    String bank = "";
    Double prepaid = 0.0;
    String title = "";
    String coupon = "";

    int mode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment, container, false);

        // The keys read are invoiceCode, bank, prepaid, title, mode and cpn, each with a default
        // when absent.
        Bundle bundle = this.getArguments();
        invoiceCode = bundle.getLong("invoiceCode", 0);
        bank = bundle.getString("bank", "");
        prepaid = bundle.getDouble("prepaid", 0.0);
        title = bundle.getString("title", "");
        mode = bundle.getInt("mode", 0);
        coupon = bundle.getString("cpn", "");
        if (SessionManager.isLoggedIn()) {
            UserSession session = UserSession.getInstance();
            try {
                userId = session.userName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final MediaRepository mediaRepository = MediaRepository.getInstance();

        switch (mode) {
            case 1:
                // Appends the three repository labels before the title is encoded, e.g. title
                // "Exam" with labels A, B and C becomes "Exam-A-B-C".
                title += "-"+mediaRepository.groupLabel+"-"+mediaRepository.itemLabel+"-"+mediaRepository.extraLabel;
                // continues with the payment URL of mode 5
            case 5:
                // For mode 5 with invoice 42 and bank "x", the result is baseUrl +
                // "/exam-app-payment/c/42/type/x/title/<title>/user/<user>/mode/5", plus
                // "/cpn/<coupon>" when a coupon was passed.
                paymentUrl = getString(R.string.baseUrl) + "/exam-app-payment/c/" + invoiceCode + "/type/" + bank + "/title/" + Uri.encode(title) + "/user/" + Uri.encode(userId) +"/mode/"+mode;
                if (!coupon.isEmpty()) {
                    paymentUrl += "/cpn/" + Uri.encode(coupon);
                }
                break;
            case 2:
                // This mode encodes the user with UrlBuilder.encodeUrl rather than Uri.encode.
                paymentUrl = getString(R.string.baseUrl) + "/linkshop-app-payment/c/" + invoiceCode + "/type/" + bank + "/title/" + Uri.encode(title) + "/user/" + UrlBuilder.encodeUrl(userId)+"/mode/"+mode;
                break;
            case 3:
                title += "-"+mediaRepository.groupLabel+"-"+mediaRepository.itemLabel+"-"+mediaRepository.extraLabel;
                paymentUrl = getString(R.string.baseUrl) + "/exam-app-payment/c/" + invoiceCode + "/type/" + bank + "/title/" + Uri.encode(title) + "/user/" + Uri.encode(userId) +"/mode/"+mode;
                break;
            case 4:
                // The debit path carries no invoice code, and prepaid is concatenated as a Double,
                // so 1500 appears as "1500.0".
                paymentUrl = getString(R.string.baseUrl) + "/exam-app-debit/type/" + bank + "/title/" + Uri.encode(title) + "/cost/" + prepaid + "/user/" + Uri.encode(userId) +"/mode/"+mode;
                break;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
        startActivity(browserIntent);

        // The fragment takes itself out right after the browser intent starts, but the view is
        // still returned to the caller.
        getParentFragmentManager().beginTransaction().remove(this).commit();

        return v;
    }
}
