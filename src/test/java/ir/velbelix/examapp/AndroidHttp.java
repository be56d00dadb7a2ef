/*
 * install swaps in an http handler that rewrites the URL and hands the connection to the JDK's own
 * handler.
 */
package ir.velbelix.examapp;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Under Robolectric the app's HttpURLConnection is the JDK's, which sends the characters " ' < > and
 * space of a URL raw, where Android's HTTP stack percent-encodes them (and the JDK's server then refuses
 * the request). Installed once per JVM, this encodes them as Android does before the JDK connects.
 */
public final class AndroidHttp {
    private static boolean installed;

    private AndroidHttp() {
    }

    /**
     * Synchronized together with the installed flag, so only the first call in a JVM does any
     * work.
     */
    public static synchronized void install() throws MalformedURLException {
        if (installed) return;
        // made before the factory is set, so it carries the JDK's own http handler
        URL jdk = new URL("http://127.0.0.1/");
        try {
            // Returning null for any other protocol leaves https and the rest to the JDK's
            // defaults.
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Only these five characters change; "%" is left as is, so sequences already
                    // encoded pass through: "/q?a=b c" becomes "/q?a=b%20c".
                    String encoded = url.toExternalForm().replace(" ", "%20").replace("\"", "%22")
                            .replace("'", "%27").replace("<", "%3C").replace(">", "%3E");
                    // The spec is absolute and its protocol matches jdk's, so the new URL takes
                    // jdk's handler instead of this factory's, which keeps openConnection from
                    // calling itself.
                    return new URL(jdk, encoded).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // installed from another Robolectric sandbox: the factory is the JVM's, set once
        }
        installed = true;
    }
}
