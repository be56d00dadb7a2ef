/*
 * Runs AppLaunch through JUnit, prints each failure's stack trace to standard error, and turns the
 * outcome into the exit code.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app here, where Robolectric is its Android host: runs AppLaunch (the stand-in server, then
 * the manifest's launcher activity) and exits with its outcome. Run by `mvn exec:exec`.
 */
public class AppStart {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLaunch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // 0 when every test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
