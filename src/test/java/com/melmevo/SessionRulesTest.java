/*
 * Robolectric tests of what SessionManager and ThemeSessionManager fill in by default and keep.
 * The login test sets a value, creates a login session and checks the defaults the session writes.
 * It then logs out and checks what is cleared or reset, and that the last broadcast sent carries a
 * badge count of 0. The theme test checks the first-run defaults and that changed values are seen
 * by new instances.
 */
package com.melmevo;

import android.app.Application;
import android.content.Intent;

import com.melmevo.helper.SessionManager;
import com.melmevo.helper.ThemeSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /**
     * Each test gets a fresh application, so stored preferences start out empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginSessionSetsItsDefaultsAndLogoutClearsIt() {
        SessionManager session = new SessionManager(app);
        // This is set before login so the next assertions can show that createLoginSession resets
        // it to 0.
        session.setShowBlockedStatus("1");
        session.createLoginSession("alice", "pw", "dev-1", "tok", "a.png", "b.png", "c.png");
        HashMap<String, String> user = session.getUserDetails();
        assertTrue(session.isLoggedIn());
        assertEquals("tok", user.get(SessionManager.KEY_Token));
        assertEquals("dev-1", user.get(SessionManager.KEY_DeviceId));
        assertEquals("c.png", user.get(SessionManager.KEY_Image3));
        assertEquals("0", session.getKEY_show_blocked());
        assertEquals("1", session.getNudgeOnOffStatus());
        // The default frequency comes back as the string 60000, not as a number.
        assertEquals("60000", user.get(SessionManager.KEY_FREQUENCY_TIME));

        session.logoutUser();
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get(SessionManager.KEY_Token));
        // After logout, the chat request state reads other and the latitude reads 0, not empty
        // strings.
        assertEquals("other", session.getchatrequeststate());
        assertEquals("0", session.getLatitude());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked; -1 would mean it had no badge_count extra.
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void themeAndLanguageDefaultToWhiteAndFirstLanguage() {
        ThemeSessionManager theme = new ThemeSessionManager(app);
        assertTrue(theme.getUIcheckedstatus());
        assertEquals("1", theme.getLangType());
        theme.setUIchecked(false);
        theme.setLangType("2");
        // New instances are used, so the check covers stored values rather than state held in one
        // object.
        assertFalse(new ThemeSessionManager(app).getUIcheckedstatus());
        assertEquals("2", new ThemeSessionManager(app).getLangType());
    }
}
