// Stand-in for the home-screen part of the app's backend server: the slideshow (table "slides": Pic,
// Title; the images are the files under blog/ beside this class, served at the app's amlak_blog
// address), the app's current version (table "app": AppVersion) with its update file, and the
// drawer's account check.
package backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Home {

    static void register(StandInServer server) throws IOException {
        server.seed("home.json");

        // MainPage.fetchSlideShow: the slides and the version the app compares with its own
        server.on(server.setting("server_ListImages"), request -> new JSONObject()
                .put("SlideShow", server.db().getJSONArray("slides"))
                .put("AppVersion", server.db().getJSONObject("app").getString("AppVersion")));

        // the slide images: ImageInfo puts the amlak_blog address before each Pic
        String blog = new URL(server.setting("amlak_blog")).getPath();
        server.onPathsUnder(blog + "/", request -> {
            try (InputStream in = Home.class.getResourceAsStream("blog" + request.path.substring(blog.length()))) {
                if (in == null) {
                    return new StandInServer.Reply(404, "text/plain; charset=utf-8", new byte[0]);
                }
                return new StandInServer.Reply(200, "image/png", StandInServer.readAll(in));
            }
        });

        // MainPage.DownloadApkTask: the update file of the listed version
        server.on(new URL(server.setting("setting_app_update_url")).getPath(), request -> {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                zip.putNextEntry(new ZipEntry("AppVersion"));
                zip.write(server.db().getJSONObject("app").getString("AppVersion").getBytes(StandardCharsets.UTF_8));
            }
            return new StandInServer.Reply(200, "application/vnd.android.package-archive", apk.toByteArray());
        });

        // MainPage.verifyAccount: 1 for an account active on the server, 0 for one that is not (the
        // app then signs the user out to sign in and confirm again), -1 for an unknown user
        server.on(server.setting("server_verify_account"), request -> {
            JSONObject user = Accounts.user(server, request.param("mo"));
            int result = user == null ? -1 : user.getBoolean("Active") ? 1 : 0;
            return new JSONObject().put("result", result);
        });
    }
}
