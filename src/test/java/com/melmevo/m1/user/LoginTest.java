/*
 * Robolectric tests of the login flow against the server that TestSupport starts. Each test resets
 * that server and builds a fresh Login activity; submit fills the two fields and clicks the login
 * button. Outcomes that arrive later are awaited with idleUntil on the main looper. They are then
 * checked through SessionManager, the shown dialogs, the alarm manager and the next started
 * activity. The error cases cover a rejected password and empty fields caught before any post.
 */
package com.melmevo.m1.user;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.SearchScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome -> Login -> the server's login -> session -> SearchScreen, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Resets the server's seeded data before each test, so earlier logins leave no trace.
        TestSupport.startServer();
        login = Robolectric.buildActivity(Login.class).setup().get();
        session = new SessionManager(login);
    }

    private void submit(String name, String password) {
        ((EditText) login.findViewById(R.id.login_screen_name_et)).setText(name);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        // performClick runs the login handler at once; any network reply arrives later on the main
        // looper.
        login.findViewById(R.id.login_login_btn).performClick();
    }

    @Test
    public void welcomeOpensLoginAndCreateProfile() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.welcome_login_btn).performClick();
        // Each getNextStartedActivity call takes one started intent off the queue, so the second
        // check sees only the create-profile click.
        assertEquals(Login.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.welcome_create_profile_btn).performClick();
        assertEquals(CreateProfile.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aliceLogsInWithServerTokenAndOpensSearchScreen() throws Exception {
        // The password follows the seeded pattern of name plus 123, the same one loginAs uses.
        submit("alice", "alice123");
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.isLoggedIn();
            }
        });
        HashMap<String, String> user = session.getUserDetails();
        assertEquals("alice", user.get(SessionManager.KEY_ScreenName));
        // The device id is expected to be the Firebase token rather than a fixed string.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get(SessionManager.KEY_DeviceId));
        assertEquals("https://app.matchfinder.example/img/alice2.png", user.get(SessionManager.KEY_Image2));
        // Checks every value stored in RelishPrefs, so the password must not appear under any key.
        assertFalse(login.getSharedPreferences("RelishPrefs", 0).getAll().containsValue("alice123")); // no password kept
        // the server accepts the stored token on an authorized route
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://app.matchfinder.example/v8/versionControl").openConnection();
        c.setRequestMethod("POST");
        // The stored token is sent as the whole Authorization header, with no scheme prefix.
        c.setRequestProperty("Authorization", user.get(SessionManager.KEY_Token));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // A status of 1 means the server accepted the token.
        assertEquals("1", new JSONObject(out.toString("UTF-8")).getString("status"));

        // Login is expected to have scheduled an alarm before it moves on.
        assertNotNull(shadowOf((AlarmManager) login.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SearchScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndNoSession() throws Exception {
        submit("alice", "wrong");
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog is an AlertDialog subclass, so it is excluded, and the wait ends
                // only when the error alert itself is showing.
                return d != null && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        assertEquals("Invalid screen name or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(session.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsAlertAndPostsNothing() {
        submit("alice", "");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_enter_password), shadowOf(d).getMessage().toString());
        // nothing posted: the progress dialog shown before every post never appeared
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        submit("", "alice123");
        assertEquals(login.getString(R.string.login_enter_screen_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The shown-dialog count grows by exactly one per rejected submit, so no progress dialog
        // appeared this time either.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(session.isLoggedIn());
    }
}
