/*
 * Builds request URLs from string resources: the base app_url, then the endpoint path passed as a
 * resource ID, then the query parameters k and a. The five builders differ only in which key
 * resource fills k, picked by the kind of endpoint; encodeUrl stands apart and rewrites
 * percent-encoded text.
 */
package ir.velbelix.examapp.helper;

import android.content.Context;

import ir.velbelix.examapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {
    public static String buildUrl(Context context, int endPoint) {
        // endPoint must be the ID of a string resource that holds a path; the result is app_url,
        // then the path, then ?k= with the key and &a= with the app value.
        return context.getString(R.string.app_url) +
                context.getString(endPoint) + "?k=" +
                context.getString(R.string._key_) + "&a=" +
                context.getString(R.string._app_);
    }

    // URL-encodes the text but keeps URL delimiters readable, turns an encoded '+' into "!!" and a space
    // into %20, which a path reads back as a space as well as a query
    public static String encodeUrl(String mUrl) {
        try {
            // Example: "a b+c/d" is encoded as "a+b%2Bc%2Fd", then the slash is restored, %2B
            // becomes "!!" and the '+' standing for the space becomes %20, giving "a%20b!!c/d".
            mUrl = URLEncoder.encode(mUrl, "UTF-8").replace("%2F", "/")
                    .replace("%3F", "?").replace("%3D", "=")
                    .replace("%3A", ":").replace("%26", "&")
                    .replace("%23", "#").replace("%5B", "[")
                    .replace("%3C", "<").replace("%3E", ">")
                    .replace("%5D", "]").replace("%22", "\"")
                    .replace("%20", " ").replace("%3B", ";")
                    .replace("%2B", "!!").replace("+", "%20");
        } catch (UnsupportedEncodingException ignored) {
        }
        // If UTF-8 encoding is refused, the input comes back unchanged.
        return mUrl;
    }

    // Chat and contact endpoints
    public static String buildChatUrl(Context context, int endPoint) {
        return context.getString(R.string.app_url) +
                context.getString(endPoint) + "?k=" +
                context.getString(R.string._keyB_) + "&a=" +
                context.getString(R.string._app_);
    }

    // Bank list and transaction endpoints
    public static String buildPaymentUrl(Context context, int endPoint) {
        return context.getString(R.string.app_url) +
                context.getString(endPoint) + "?k=" +
                context.getString(R.string.key_) + "&a=" +
                context.getString(R.string._app_);
    }

    // Login, registration, verification and site endpoints
    public static String buildApiUrl(Context context, int endPoint) {
        return context.getString(R.string.app_url) +
                context.getString(endPoint) + "?k=" +
                context.getString(R.string._keyProd_) + "&a=" +
                context.getString(R.string._app_);
    }

    // User account, exam, report, schedule and credit endpoints
    public static String buildServiceUrl(Context context, int endPoint) {
        return context.getString(R.string.app_url) +
                context.getString(endPoint) + "?k=" +
                context.getString(R.string._key_V_) + "&a=" +
                context.getString(R.string._app_);
    }
}
