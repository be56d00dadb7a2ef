/*
 * Robolectric tests of the payment screens, run against a fresh StandInServer for each test. setUp
 * clears the session and subscription singletons and DialogHelper's static dialog. Each test then
 * logs in by filling UserSession directly. It drives the activities with clicks and checks both
 * the views and the server's JSON database. Asynchronous results are awaited with Waits.until.
 * ChooseBank is built straight from its four extras, and a card payment is followed from the
 * started browser intent to an HTTP request for the gateway page. The server only adds credit when
 * a test calls Payments.markPaid, so opening the page and paying are checked as separate steps.
 */
package ir.velbelix.examapp.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Payments;
import backend.StandInServer;
import ir.velbelix.examapp.R;
import ir.velbelix.examapp.Screens;
import ir.velbelix.examapp.Waits;
import ir.velbelix.examapp.activity.ChooseBank;
import ir.velbelix.examapp.activity.FinanceShowcase;
import ir.velbelix.examapp.activity.MainPage;
import ir.velbelix.examapp.activity.PopUpDebit;
import ir.velbelix.examapp.activity.ProfileActivity;
import ir.velbelix.examapp.activity.SubscriptionActivity;
import ir.velbelix.examapp.activity.SubscriptionHelpActivity;
import ir.velbelix.examapp.activity.TariffsActivity;
import ir.velbelix.examapp.activity.TransactionReport;
import ir.velbelix.examapp.activity.VideoPlayerActivity;
import ir.velbelix.examapp.dialogs.DialogHelper;
import ir.velbelix.examapp.model.SubscriptionManager;
import ir.velbelix.examapp.model.UserSession;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private static final String USER = "09121234567";      // 150,000 toman of credit, no subscription, no loan
    private static final String LOW_USER = "09351112233";  // 500 toman, an expired subscription, an approved loan

    /**
     * Replaced in every setUp. Its db() is the live JSON that the tests read and sometimes edit
     * mid-test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // These singletons and the static dialog outlive a single test. Clearing them keeps one
        // test's login, tariffs, advantages or dialog from leaking into the next.
        UserSession.getInstance().logout();
        SubscriptionManager.getInstance().reset();
        SubscriptionManager.getInstance().tariffs.clear();
        SubscriptionManager.getInstance().advantages.clear();
        DialogHelper.dialog = null;
    }

    @After
    public void tearDown() {
        Screens.endBackgroundWork();
    }

    /** Logs the user in as LoginConfirmActivity does once the code matches. */
    private static void login(String userName) {
        // Saving comes last, so what is stored holds every field set above, including the active
        // mark.
        UserSession session = UserSession.getInstance();
        session.userName = userName;
        session.mobile = userName;
        session.state = 0;
        session.location = 1;
        session.markActive();
        session.saveToPreferences();
    }

    /**
     * Modes used below are 1 for a single purchase, 4 for a credit charge and 5 for a tariff.
     * Charges pass invoiceCode 0. setup() runs the activity through create, start and resume.
     */
    private static ChooseBank chooseBank(long invoiceCode, double prepaid, String title, int mode) {
        Bundle extras = new Bundle();
        extras.putLong("invoiceCode", invoiceCode);
        extras.putDouble("prepaid", prepaid);
        extras.putString("title", title);
        extras.putInt("mode", mode);
        return Robolectric.buildActivity(ChooseBank.class, new Intent().putExtras(extras)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Gives "" rather than null when no toast was shown, so conditions inside Waits.until can
        // call equals on the result.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static Intent started(Activity activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns. A second call yields
        // the following one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the payment page as the browser would, and returns its status and text. */
    private static String openPage(Uri page) throws Exception {
        // The URI form percent-encodes non-ASCII characters such as the Persian title, which URL
        // needs for a valid request.
        URL url = new URL(new URI(page.toString()).toASCIIString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // getInputStream throws for an error status, so a returned string always begins with a
        // success code such as "200 ".
        try (InputStream in = connection.getInputStream()) {
            return connection.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static long lastPayment(StandInServer server, String userName) throws Exception {
        // Reads the newest transaction and checks that it belongs to the user before returning its
        // amount. An empty array fails on index -1.
        JSONArray transactions = server.db().getJSONArray("transactions");
        JSONObject last = transactions.getJSONObject(transactions.length() - 1);
        assertEquals(userName, last.getString("UserName"));
        return last.getLong("Payment");
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Measuring and laying out at a fixed 1080×1920 makes the list bind its visible rows, so
        // getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void chargeAccountShowsTheCreditRefusesAnEmptyAmountAndOpensChooseBankInModeFour() throws Exception {
        login(USER);
        PopUpDebit popUp = Robolectric.buildActivity(PopUpDebit.class).setup().get();
        // The server's credit of 150000 is shown with a thousands separator as "150,000".
        Waits.until(() -> text(popUp, R.id.credit).equals("150,000 تومان"));

        // With the amount empty, submitting only sets the field's error. Nothing is started and
        // the popup stays.
        popUp.findViewById(R.id.submitButton).performClick();
        EditText amount = popUp.findViewById(R.id.bdAmount);
        assertEquals(popUp.getString(R.string.chargeAmount_empty), String.valueOf(amount.getError()));
        assertNull(started(popUp));

        amount.setText("50000");
        popUp.findViewById(R.id.submitButton).performClick();
        Intent next = started(popUp);
        assertEquals(ChooseBank.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("mode", 0));
        // A charge carries no invoice, so the code is 0 and the amount travels as the prepaid
        // double.
        assertEquals(0L, next.getLongExtra("invoiceCode", -1));
        assertEquals(50000.0, next.getDoubleExtra("prepaid", 0), 0);
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void chargeByCardOpensAnUnpaidPageAndOnlyTheBanksConfirmationAddsTheCredit() throws Exception {
        login(USER);
        ChooseBank bank = chooseBank(0L, 50000.0, "افزایش اعتبار", 4);
        Spinner banks = bank.findViewById(R.id.spinner_bank);
        // The bank list and the credit line both come from the server, so the assertions below
        // wait for both.
        Waits.until(() -> banks.getAdapter() != null && !text(bank, R.id.text_credit).isEmpty());
        assertEquals("افزایش اعتبار", text(bank, R.id.text_title));
        assertEquals("50,000 تومان", text(bank, R.id.text_prepaid));
        assertEquals(2, banks.getAdapter().getCount());   // the disabled bank is not offered
        // Mode 4 never offers paying a charge from credit.
        assertEquals(View.GONE, bank.findViewById(R.id.btn_pay_credit).getVisibility());

        bank.findViewById(R.id.btn_pay_card).performClick();
        // Runs the work posted to the main looper by the click so the browser intent has been
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = started(bank);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The cost appears as the double's text "50000.0", followed by the user and the mode.
        assertTrue(browser.getDataString(), browser.getDataString().contains("/cost/50000.0/user/" + USER + "/mode/4"));
        // the fragment that opened the page is gone (it stayed, and opened the page again on recreation)
        assertNull(bank.getSupportFragmentManager().findFragmentByTag("Payment"));

        // Opening the page alone leaves the credit at 150,000. Marking invoice 1 paid raises it by
        // 50,000 to 200,000.
        assertTrue(openPage(browser.getData()).startsWith("200 "));
        assertEquals(150000, Payments.credit(server, USER));
        Payments.markPaid(server, 1);
        assertEquals(200000, Payments.credit(server, USER));
        assertEquals(50000, lastPayment(server, USER));
    }

    @Test
    public void couponIsRefusedWhenEmptyOrUnknownAndAStoredOneLowersTheTariffPriceThatTheCardPays() throws Exception {
        login(USER);
        ChooseBank bank = chooseBank(3L, 240000.0, "اشتراک شش‌ماهه", 5);
        EditText coupon = bank.findViewById(R.id.edit_coupon);

        // An empty coupon is refused on the device with a toast and no server round trip, so no
        // wait is needed.
        bank.findViewById(R.id.text_applyCoupon).performClick();
        assertEquals(bank.getString(R.string.msg_emptyCoupon), toast());

        coupon.setText("NOPE");
        bank.findViewById(R.id.text_applyCoupon).performClick();
        // An unknown code needs the server's answer. The price stays at 240,000.
        Waits.until(() -> toast().equals(bank.getString(R.string.msg_invalidCoupon)));
        assertEquals("240,000 تومان", text(bank, R.id.text_prepaid));

        coupon.setText("PAYIZ1405");
        bank.findViewById(R.id.text_applyCoupon).performClick();
        // The stored coupon cuts 240,000 to 168,000, which is 30% off. Invoice 1 then records that
        // lowered amount.
        Waits.until(() -> text(bank, R.id.text_prepaid).equals("168,000 تومان"));
        assertEquals(168000, invoiceAmount(payByCard(bank), 1));

        // A fresh screen with no coupon applied pays full price, recorded as the server's second
        // invoice.
        ChooseBank noCoupon = chooseBank(3L, 240000.0, "اشتراک شش‌ماهه", 5);
        assertEquals(240000, invoiceAmount(payByCard(noCoupon), 2));
    }

    /** Pays by card as the user does: returns the gateway page the browser is sent to. */
    private static Uri payByCard(ChooseBank bank) throws Exception {
        Spinner banks = bank.findViewById(R.id.spinner_bank);
        // The card button is pressed only once the bank list has arrived from the server.
        Waits.until(() -> banks.getAdapter() != null);
        bank.findViewById(R.id.btn_pay_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started(bank).getData();
    }

    /** Opens the gateway page as the browser would; returns the amount of the unpaid invoice it recorded. */
    private long invoiceAmount(Uri page, long invoiceId) throws Exception {
        // The page reports the invoice as unpaid. The server keys invoices by their id as a
        // string.
        assertTrue(openPage(page).contains("unpaid"));
        JSONObject invoice = server.db().getJSONObject("invoices").getJSONObject(String.valueOf(invoiceId));
        assertFalse(invoice.getBoolean("Paid"));
        return invoice.getLong("Amount");
    }

    @Test
    public void aTitleWithASlashReachesThePaymentPageWhole() throws Exception {
        login(USER);
        // In a URL path a '/' would split the title into two segments. The stored Title must come
        // back intact.
        ChooseBank bank = chooseBank(3L, 240000.0, "اشتراک ریاضی/فیزیک", 5);
        assertEquals(240000, invoiceAmount(payByCard(bank), 1));
        assertEquals("اشتراک ریاضی/فیزیک", server.db().getJSONObject("invoices").getJSONObject("1").getString("Title"));
    }

    @Test
    public void payFromCreditDeductsTheCostAndRecordsThePurchase() throws Exception {
        login(USER);
        // Mode 1 with invoice code 7 at 40,000. The credit of 150,000 covers it, so the credit
        // button appears.
        ChooseBank bank = chooseBank(7L, 40000.0, "جلسه اول", 1);
        Waits.until(() -> bank.findViewById(R.id.btn_pay_credit).getVisibility() == View.VISIBLE);
        assertEquals("150,000 تومان اعتبار", text(bank, R.id.text_credit));

        bank.findViewById(R.id.btn_pay_credit).performClick();
        // A lambda cannot assign a local, so a one-slot array keeps the intent that the wait
        // consumed.
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = started(bank)) != null);
        assertEquals(MainPage.class.getName(), next[0].getComponent().getClassName());
        // 150,000 − 40,000 leaves 110,000, and the last transaction is the 40,000 paid.
        assertEquals(110000, Payments.credit(server, USER));
        assertTrue(Payments.bought(server, USER, 1, 7));
        assertEquals(40000, lastPayment(server, USER));
    }

    @Test
    public void creditBlockShowsOnlyForACreditAbove999ThatCoversThePriceAndNeverForTariffsOrCharges() throws Exception {
        login(USER);
        // 200,000 exceeds the 150,000 credit, so this screen hides the credit block.
        ChooseBank tooDear = chooseBank(7L, 200000.0, "دوره کامل", 1);
        ChooseBank tariff = chooseBank(2L, 135000.0, "اشتراک سه‌ماهه", 5);
        Waits.until(() -> !text(tooDear, R.id.text_credit).isEmpty() && !text(tariff, R.id.text_credit).isEmpty());
        assertEquals(View.GONE, tooDear.findViewById(R.id.layout_credit).getVisibility());
        // For a tariff the credit line shows but its pay button does not.
        assertEquals(View.VISIBLE, tariff.findViewById(R.id.layout_credit).getVisibility());
        assertEquals(View.GONE, tariff.findViewById(R.id.btn_pay_credit).getVisibility());

        login(LOW_USER);
        // 500 covers the 300 price but is not above 999, so the block stays hidden.
        ChooseBank cheap = chooseBank(8L, 300.0, "جزوه", 1);
        Waits.until(() -> text(cheap, R.id.text_credit).equals("500 تومان اعتبار"));
        assertEquals(View.GONE, cheap.findViewById(R.id.layout_credit).getVisibility());
    }

    @Test
    public void serverRefusesToPayFromACreditThatNoLongerCoversTheCost() throws Exception {
        login(USER);
        ChooseBank bank = chooseBank(7L, 40000.0, "جلسه اول", 1);
        Waits.until(() -> bank.findViewById(R.id.btn_pay_credit).getVisibility() == View.VISIBLE);
        // The credit falls below the price after the button has already been shown.
        server.db().getJSONObject("credits").put(USER, 1000);   // spent elsewhere meanwhile

        bank.findViewById(R.id.btn_pay_credit).performClick();
        // The server's refusal surfaces as a dialog. There is no navigation, the credit stays 1000
        // and nothing is recorded as bought.
        Waits.until(() -> DialogHelper.dialog != null && DialogHelper.dialog.isShowing());
        assertNull(started(bank));
        assertEquals(1000, Payments.credit(server, USER));
        assertFalse(Payments.bought(server, USER, 1, 7));
    }

    @Test
    public void loanRequestWithAValidNationalIdIsStoredAndShownUnderReview() throws Exception {
        login(USER);
        FinanceShowcase loan = Robolectric.buildActivity(FinanceShowcase.class).setup().get();
        // Waits for the dialog shown while the loan status loads to close before typing the
        // national id.
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) loan.findViewById(R.id.input)).setText("0012345679");
        loan.findViewById(R.id.pay_for_finance_exam).performClick();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = started(loan)) != null);
        // A stored request leads on to VideoPlayerActivity.
        assertEquals(VideoPlayerActivity.class.getName(), next[0].getComponent().getClassName());

        // A second visit reads the stored request. It shows the status and message and disables a
        // new request.
        FinanceShowcase again = Robolectric.buildActivity(FinanceShowcase.class).setup().get();
        Waits.until(() -> again.findViewById(R.id.status_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.loan_exam_message).getVisibility());
        assertFalse(again.findViewById(R.id.pay_for_finance_exam).isEnabled());
    }

    @Test
    public void anApprovedLoanIsShownAndNoNewRequestCanBeSent() throws Exception {
        login(LOW_USER);
        FinanceShowcase approved = Robolectric.buildActivity(FinanceShowcase.class).setup().get();
        // LOW_USER's loan is already approved, so the request button is disabled.
        Waits.until(() -> text(approved, R.id.loan_exam_message).equals("درخواست شما تایید شده است"));
        assertFalse(approved.findViewById(R.id.pay_for_finance_exam).isEnabled());
    }

    @Test
    public void transactionReportListsOnlyTheUsersTransactions() throws Exception {
        login(USER);
        // The report is reached as a user would reach it: from the profile screen's transactions
        // entry.
        TransactionReport report = Screens.openFrom(Robolectric.buildActivity(ProfileActivity.class).setup().get(),
                R.id.transactions, TransactionReport.class);
        RecyclerView list = report.findViewById(R.id.recyclerTransactionList);
        Waits.until(() -> list.getAdapter() != null);
        // The server holds transactions of other users too, and only the one row for USER is
        // listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = laidOut(report, R.id.recyclerTransactionList).getChildAt(0);
        assertEquals("150,000 تومان", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("2026/11/02", ((TextView) row.findViewById(R.id.zero)).getText().toString());
    }

    @Test
    public void subscriptionShowsTheTariffsWhichOpenTheirDetailsAndChooseBankInModeFive() throws Exception {
        login(USER);
        SubscriptionActivity subscription = subscription();
        // USER has no subscription, so no sessions remain.
        Waits.until(() -> text(subscription, R.id.subscription_info_layout_remain_txt).equals("جلسات باقی‌مانده: 0"));
        TariffsActivity tariffs = Screens.openFrom(subscription, R.id.activity_subscription_info_tariff_btn,
                TariffsActivity.class);
        RecyclerView list = laidOut(tariffs, R.id.tariffRecyclerList);
        // The server offers three tariffs, and row 1 is the one priced 135,000.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("135,000 تومان", ((TextView) row.findViewById(R.id.amount)).getText().toString());

        Intent buy = choose(tariffs, row, 0);
        assertEquals(ChooseBank.class.getName(), buy.getComponent().getClassName());
        assertEquals(5, buy.getIntExtra("mode", 0));
        // The tariff's code travels as invoiceCode, and mode 5 marks a tariff purchase.
        assertEquals(2L, buy.getLongExtra("invoiceCode", 0));
        assertEquals(135000.0, buy.getDoubleExtra("prepaid", 0), 0);

        Intent help = choose(tariffs, row, 1);
        // started() only returns the intent, so the details screen is built from it here.
        SubscriptionHelpActivity details = Robolectric.buildActivity(SubscriptionHelpActivity.class, help).setup().get();
        assertEquals("اشتراک سه‌ماهه", text(details, R.id.subscription_info_layout_title_txt));
        assertEquals("135,000 تومان", text(details, R.id.subscription_info_layout_duration_txt));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.subscription_info_layout_advantage_recycler))
                .getAdapter().getItemCount());
    }

    /** Opens SubscriptionActivity as the user does: from its tile on the home screen. */
    private static SubscriptionActivity subscription() {
        // Reaches SubscriptionActivity by tapping its tile on MainPage.
        return Screens.openFrom(Robolectric.buildActivity(MainPage.class).setup().get(), R.id.layout_subscription_holder,
                SubscriptionActivity.class);
    }

    /** Taps a tariff row and the option at that position of the sheet it opens; returns the started intent. */
    private static Intent choose(TariffsActivity tariffs, View row, int option) {
        row.performClick();
        // Lets the row's click add its bottom sheet before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = null;
        // Keeps the last DialogFragment found among the activity's fragments.
        for (Fragment fragment : tariffs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) sheet = (DialogFragment) fragment;
        }
        RecyclerView options = sheet.getView().findViewById(R.id.OptionsRecyclerView);
        // The sheet's list binds its option rows only once measured and laid out.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 800);
        options.getChildAt(option).performClick();
        // Runs the option's posted work so its intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        return started(tariffs);
    }

    @Test
    public void tariffPaidAtTheGatewayGivesItsSessionsAndAnExpiredSubscriptionHasNone() throws Exception {
        login(USER);
        ChooseBank bank = chooseBank(2L, 135000.0, "اشتراک سه‌ماهه", 5);
        Spinner banks = bank.findViewById(R.id.spinner_bank);
        Waits.until(() -> banks.getAdapter() != null);
        bank.findViewById(R.id.btn_pay_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri page = started(bank).getData();
        // The gateway path carries tariff code 2 and the first offered bank type.
        assertTrue(page.toString(), page.toString().contains("/c/2/type/Mellat/"));
        assertTrue(openPage(page).contains("unpaid"));
        // An unpaid invoice creates no subscription yet.
        assertFalse(server.db().getJSONObject("subscriptions").has(USER));

        // Marking invoice 1 paid grants the tariff's sessions, so the subscription screen then
        // shows 3 remaining.
        Payments.markPaid(server, 1);
        SubscriptionActivity subscription = subscription();
        Waits.until(() -> text(subscription, R.id.subscription_info_layout_remain_txt).startsWith("جلسات باقی‌مانده: 3"));

        login(LOW_USER);
        SubscriptionActivity expired = subscription();
        // LOW_USER's subscription has expired, so it counts 0 sessions.
        Waits.until(() -> text(expired, R.id.subscription_info_layout_remain_txt).equals("جلسات باقی‌مانده: 0"));
    }
}
