package com.melmevo;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.melmevo.helper.SessionManager;
import com.melmevo.services.PlayLocation;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared test plumbing: the stand-in server, the main looper, permissions, a fix and a logged-in session. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server once and puts it back to its seed, so no test sees what another changed. */
    public static void startServer() throws Exception {
        // Every call resets the server, so calling loginAs in the middle of a test also wipes what
        // the test changed there.
        StandInServer.start();
        StandInServer.reset();
    }

    /** Idles the main looper until the condition holds (Volley and Glide answer there), for at most 15 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline rather than looper time, because replies come from real threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Real time for network threads to deliver before the next idle.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 15 s");
    }

    /** Volley's live network threads: four for each request queue started. */
    public static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only live NetworkDispatcher threads count, so threads of a stopped queue drop out.
            n += t instanceof NetworkDispatcher && t.isAlive() ? 1 : 0;
        }
        return n;
    }

    public static void grantLocation(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void setFix(double latitude, double longitude) {
        // String.valueOf gives "0.0" for zero, which the app treats as no fix. For example,
        // 51.5074 becomes "51.5074".
        PlayLocation.playlat = String.valueOf(latitude);
        PlayLocation.playlog = String.valueOf(longitude);
    }

    /** Logs in at the stand-in server as the given seeded user and stores the session as Login does. */
    public static String loginAs(Context context, String name) throws Exception {
        startServer();
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://app.matchfinder.example/v8/login").openConnection();
        c.setDoOutput(true);
        // Each seeded user's password is the name followed by "123". For example, alice logs in
        // with alice123.
        String body = "screen_name=" + URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(name + "123", "UTF-8")
                + "&devid=test-device&platform=2";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream. It never returns 0 for a non-empty buffer, so the
            // > 0 test ends the loop only at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        // The session gets the same password and device id that were sent, plus the token and
        // images from the reply.
        new SessionManager(context).createLoginSession(name, name + "123", "test-device", json.getString("token"),
                json.getString("image1"), json.getString("image2"), json.getString("image3"));
        return json.getString("token");
    }
}
