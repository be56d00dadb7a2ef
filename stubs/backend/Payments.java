// Stand-in for the payments part of the app's backend server: the user's credit, paying an invoice
// from that credit, coupons, the bank list, the transactions each payment records, the tariffs with
// the user's subscription, and loan requests. The bank gateway is a billing service that is not
// rebuilt here: its payment page only opens an unpaid invoice; markPaid (a test's own call) stands
// for the bank's confirmation. Credit is kept in the table "credits" keyed by userName; the exam and
// media features use it through credit/pay and look purchases up with bought.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Payments {
    /** Transaction types as the app labels them (OrderAdapter): 1 subscription, 2 registration; 3 account charge. */
    static final int TYPE_SUBSCRIPTION = 1;
    static final int TYPE_REGISTRATION = 2;
    static final int TYPE_CHARGE = 3;

    static void register(StandInServer server) throws IOException {
        server.seed("payments.json");

        // PopUpDebit.fetchCredit and ChooseBank.loadCredit: the credit as "125,000 <unit>"
        server.on(server.setting("users"), request -> creditReply(server, request.decrypted("u", "commonKey")));
        server.on(server.setting("url_getCredit"), request -> creditReply(server, request.decrypted("u", "securityKey")));

        // ChooseBank.loadBankList: the banks the gateway takes now
        server.on(server.setting("url_getBankList"), request -> {
            JSONArray banks = server.db().getJSONArray("banks");
            JSONArray enabled = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                if (banks.getJSONObject(i).getBoolean("Enabled")) {
                    enabled.put(banks.getJSONObject(i));
                }
            }
            return new JSONObject().put("BankList", enabled);
        });

        // ChooseBank.applyCoupon: a stored code for that tariff gives its price less the coupon's percent
        server.on(server.setting("url_applyCoupon"), request -> {
            Long price = couponPrice(server, request.param("cc"), tariff(server, toLong(request.param("tc"))));
            if (price == null) {
                return new JSONObject().put("State", 0);
            }
            return new JSONObject().put("State", 1).put("Credit", String.valueOf(price));
        });

        // ChooseBank.payInvoice: the cost is taken from the credit; a short credit is refused (402)
        server.on(server.setting("url_payCredit"), request -> {
            String userName = request.param("u");
            long cost = toLong(request.param("cost"));
            if (Accounts.user(server, userName) == null || cost <= 0
                    || !pay(server, userName, (int) toLong(request.param("m")), toLong(request.param("c")), cost)) {
                return new StandInServer.Reply(402, "application/json; charset=utf-8",
                        new JSONObject().put("State", 0).toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject().put("State", 1).put("Credit", credit(server, userName));
        });

        // TransactionReport.loadTransactions: the user's transactions
        server.on(server.setting("get_transaction"), request -> {
            String userName = request.decrypted("u", "iv");
            JSONArray all = server.db().getJSONArray("transactions");
            JSONArray mine = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("UserName").equals(userName)) {
                    mine.put(all.getJSONObject(i));
                }
            }
            return new JSONObject().put("UserTransactionList", mine);
        });

        // SubscriptionActivity.loadSubscription: the user's subscription, the tariffs and their advantages
        server.on(server.setting("GetCategorysubscriptionList"), request -> {
            JSONObject subscription = server.db().getJSONObject("subscriptions")
                    .optJSONObject(String.valueOf(request.decrypted("u", "secrett")));
            JSONObject info = new JSONObject().put("Duration", 0).put("ExpireDate", "").put("IsExpired", true)
                    .put("Remain", 0);
            if (subscription != null) {
                boolean expired = subscription.getString("ExpireDate").compareTo(day(new Date())) < 0;
                info.put("Duration", subscription.getInt("Duration")).put("ExpireDate", subscription.get("ExpireDate"))
                        .put("IsExpired", expired).put("Remain", expired ? 0 : subscription.getInt("Remain"));
            }
            return new JSONObject().put("UserSubscriptionInfo", info)
                    .put("CategoryList", server.db().getJSONArray("tariffs"))
                    .put("AdvantageList", server.db().getJSONArray("advantages"));
        });

        // FinanceShowcase.loadStatus: the stored status of the user's loan request (-1: none)
        server.on(server.setting("finance_loan_status_url"), request -> {
            JSONObject loan = server.db().getJSONObject("loans").optJSONObject(String.valueOf(request.param("usr")));
            return new JSONObject().put("result", loan == null ? -1 : loan.getInt("Status"));
        });

        // FinanceShowcase.sendRequest: a known user with no open request gets a new request
        // (status 0, under review) with the national id sent; anything else is refused with -1
        server.on(server.setting("finance_loan_request_url"), request -> {
            String userName = request.param("usr");
            JSONObject loans = server.db().getJSONObject("loans");
            JSONObject loan = loans.optJSONObject(String.valueOf(userName));
            if (Accounts.user(server, userName) == null || (loan != null && loan.getInt("Status") != 2)) {
                return new JSONObject().put("result", -1);
            }
            loans.put(userName, new JSONObject().put("NationalId", request.param("idn")).put("Status", 0)
                    .put("Date", day(new Date())));
            return new JSONObject().put("result", 0);
        });

        // PaymentFragment's payment pages (the bank gateway): each visit opens an unpaid invoice
        for (String page : new String[] {"/exam-app-payment/", "/linkshop-app-payment/", "/exam-app-debit/"}) {
            server.onPathsUnder(page, request -> paymentPage(server, request));
        }
    }

    /** The user's credit in toman (0 for a user without a row). */
    public static long credit(StandInServer server, String userName) throws JSONException {
        return server.db().getJSONObject("credits").optLong(String.valueOf(userName), 0);
    }

    /**
     * Pays an invoice (mode and code as the app sends them) from the user's credit: false, with nothing
     * changed, when the credit is short; otherwise the cost is deducted and the purchase and its
     * transaction are recorded.
     */
    public static boolean pay(StandInServer server, String userName, int mode, long code, long cost)
            throws JSONException {
        long credit = credit(server, userName);
        if (credit < cost) {
            return false;
        }
        server.db().getJSONObject("credits").put(userName, credit - cost);
        settle(server, userName, mode, code, cost, "credit", "");
        return true;
    }

    /** Whether the user has paid for the invoice of that mode and code. */
    public static boolean bought(StandInServer server, String userName, int mode, long code) throws JSONException {
        JSONArray purchases = server.db().getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject row = purchases.getJSONObject(i);
            if (row.getString("UserName").equals(userName) && row.getInt("Mode") == mode && row.getLong("Code") == code) {
                return true;
            }
        }
        return false;
    }

    /** The bank's confirmation of a gateway invoice (only tests call it): the invoice is settled once. */
    public static void markPaid(StandInServer server, long invoiceId) throws JSONException {
        JSONObject invoice = server.db().getJSONObject("invoices").optJSONObject(String.valueOf(invoiceId));
        if (invoice == null || invoice.getBoolean("Paid")) {
            return;
        }
        invoice.put("Paid", true);
        String userName = invoice.getString("UserName");
        long amount = invoice.getLong("Amount");
        if (invoice.getInt("Mode") == 4) {
            server.db().getJSONObject("credits").put(userName, credit(server, userName) + amount);
        }
        settle(server, userName, invoice.getInt("Mode"), invoice.getLong("Code"), amount, invoice.getString("Bank"),
                invoice.getString("Title"));
    }

    /** A gateway page: /exam-app-payment/c/{code}/type/{bank}/title/{title}/user/{user}/mode/{mode}[/cpn/{coupon}]
     * (a tariff's invoice at the price its coupon gives), or
     * /exam-app-debit/type/{bank}/title/{title}/cost/{amount}/user/{user}/mode/4. */
    private static Object paymentPage(StandInServer server, StandInServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        JSONObject values = new JSONObject();
        for (int i = 2; i + 1 < parts.length; i += 2) {
            values.put(parts[i], URLDecoder.decode(parts[i + 1], "UTF-8"));
        }
        String userName = values.optString("user");
        int mode = (int) toLong(values.optString("mode"));
        long code = toLong(values.optString("c"));
        JSONObject tariff = mode == 5 ? tariff(server, code) : null;
        long amount = 0;
        if (mode == 4) {
            amount = Math.round(Double.parseDouble(values.optString("cost", "0")));
        } else if (tariff != null) {
            Long price = couponPrice(server, values.optString("cpn", null), tariff);
            amount = price != null ? price : tariff.getLong("Price");
        }
        if (Accounts.user(server, userName) == null || (mode == 4 && amount <= 0)) {
            return page(400, "درخواست پرداخت نامعتبر است");
        }
        JSONObject invoices = server.db().getJSONObject("invoices");
        long id = invoices.length() + 1;
        invoices.put(String.valueOf(id), new JSONObject().put("Id", id).put("UserName", userName).put("Mode", mode)
                .put("Code", code).put("Amount", amount).put("Bank", values.optString("type"))
                .put("Title", values.optString("title")).put("Paid", false));
        return page(200, "فاکتور " + id + ": پرداخت نشده (unpaid)");
    }

    /** The tariff's price less a stored coupon for it, or null for an unknown coupon, one for another tariff or no tariff. */
    private static Long couponPrice(StandInServer server, String couponCode, JSONObject tariff) throws JSONException {
        JSONObject coupon = server.db().getJSONObject("coupons").optJSONObject(String.valueOf(couponCode));
        if (coupon == null || tariff == null || coupon.getLong("TariffCode") != tariff.getLong("TariffCode")) {
            return null;
        }
        return Math.round(tariff.getDouble("Price") * (100 - coupon.getInt("Percent")) / 100);
    }

    private static StandInServer.Reply page(int status, String text) {
        String html = "<html><body dir=\"rtl\"><p>" + text + "</p></body></html>";
        return new StandInServer.Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Records a paid invoice: the purchase, the subscription a tariff gives, and the transaction. */
    private static void settle(StandInServer server, String userName, int mode, long code, long amount,
                               String operator, String title) throws JSONException {
        server.db().getJSONArray("purchases").put(new JSONObject().put("UserName", userName).put("Mode", mode)
                .put("Code", code));
        JSONObject tariff = mode == 5 ? tariff(server, code) : null;
        if (tariff != null) {
            Calendar expire = Calendar.getInstance();
            expire.add(Calendar.MONTH, tariff.getInt("Duration"));
            server.db().getJSONObject("subscriptions").put(userName, new JSONObject()
                    .put("TariffCode", code).put("Duration", tariff.getInt("Duration"))
                    .put("Remain", tariff.getInt("Duration")).put("ExpireDate", day(expire.getTime())));
        }
        JSONObject user = Accounts.user(server, userName);
        JSONArray transactions = server.db().getJSONArray("transactions");
        transactions.put(new JSONObject().put("Code", transactions.length() + 1).put("UserName", userName)
                .put("FieldType", user == null ? "" : String.valueOf(user.get("FieldType")))
                .put("User", user == null ? "" : user.getString("FirstName") + " " + user.getString("LastName"))
                .put("Type", mode == 5 ? TYPE_SUBSCRIPTION : mode == 4 ? TYPE_CHARGE : TYPE_REGISTRATION)
                .put("Payment", amount).put("IsHistory", 0).put("Operator", operator).put("CreateType", mode)
                .put("Date", day(new Date())).put("FurtherInfo", title));
    }

    private static JSONObject creditReply(StandInServer server, String userName) throws JSONException {
        if (Accounts.user(server, userName) == null) {
            return new JSONObject().put("result", -1);
        }
        return new JSONObject().put("Credit", String.format(Locale.US, "%,d", credit(server, userName)) + " تومان");
    }

    private static JSONObject tariff(StandInServer server, long code) throws JSONException {
        JSONArray tariffs = server.db().getJSONArray("tariffs");
        for (int i = 0; i < tariffs.length(); i++) {
            if (tariffs.getJSONObject(i).getLong("TariffCode") == code) {
                return tariffs.getJSONObject(i);
            }
        }
        return null;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }

    private static long toLong(String value) {
        try {
            return Math.round(Double.parseDouble(value));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
