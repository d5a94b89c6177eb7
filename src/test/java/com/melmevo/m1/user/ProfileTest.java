/*
 * Drives the profile screens under Robolectric against a server that TestSupport starts before
 * each test. signIn stores a Facebook access token and an Instagram token. The tests then open
 * CreateProfile from Welcome, or EditProfile from SearchScreen, and tap rows of the age,
 * ethnicity, album and photo lists. Each picture tap fills the screen's three-entry picture_urls
 * array, and the tests compare that array slot by slot. Other tests check that no new Volley queue
 * starts without tokens, and that MultipartRequest uploads three files with an Authorization
 * header. Network answers arrive off the main thread, so the helpers poll with
 * TestSupport.idleUntil and advance the main looper.
 */
package com.melmevo.m1.user;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.EditProfile;
import com.melmevo.m2.home.SearchScreen;
import com.melmevo.volley.AppController;
import com.melmevo.volley.MultipartRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Expected picture URLs are built by appending an image id and ".png" to these prefixes, for
     * example FB + "1013.png".
     */
    private static final String FB = "https://graph.facebook.com/img/fb", IG = "https://api.instagram.com/img/ig";
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Every screen built in these tests reaches this server, so it must be up before any
        // activity is set up.
        TestSupport.startServer();
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs the tasks that fall
        // due, so work posted by click handlers finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sets both tokens the profile screens read; the token-less test clears the Facebook one to
     * show that no requests follow.
     */
    private void signIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-alice", FacebookSdk.getApplicationId(), "1",
                null, null, null, null, null, null));
        new SessionManager(app).setInstagramAccesstoken("ig-alice");
    }

    /**
     * Waits for the adapter to report n items and for the list to hold n laid-out children,
     * because callers use getChildAt right after; an adapter-only check could leave getChildAt
     * returning null.
     */
    private static void waitForCount(final ViewGroup list, final int n) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Album lists and photo grids are passed as ViewGroup and cast here to reach their
                // adapter.
                return ((android.widget.AdapterView<?>) list).getAdapter().getCount() == n && list.getChildCount() == n;
            }
        });
    }

    /** Taps row pos of an age/ethnicity list and checks the label and that only that row is ticked. */
    private static void pick(ProfileScreen screen, ViewGroup list, int pos, TextView label, String expected) {
        // The click goes to the row's ethnicity_item_rl container; the short idle lets the handler
        // update the label and redraw the ticks.
        list.getChildAt(pos).findViewById(R.id.ethnicity_item_rl).performClick();
        idle(50);
        assertEquals(expected, label.getText().toString());
        // Every row except pos must hide its arrow, so a tick left on another row makes the test
        // fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("row " + i, i == pos ? View.VISIBLE : View.GONE,
                    list.getChildAt(i).findViewById(R.id.ethnicity_item_arrow_iv).getVisibility());
        }
    }

    @Test
    public void createProfileFromWelcomeTicksChoicesListsAlbumsAndFillsThreeSlots() throws Exception {
        signIn();
        // The started intent is taken from the shadow application and passed to buildActivity, so
        // CreateProfile gets the same extras Welcome put in it.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.welcome_create_profile_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        CreateProfile screen = Robolectric.buildActivity(CreateProfile.class, next).setup().get();

        // Age row 1 is expected to read "Age: 26-35" and ethnicity row 2 "Ethnicity: Caucasian".
        pick(screen, screen.age_lv, 1, screen.age_tv, "Age: 26-35");
        pick(screen, screen.ethnicity_lv, 2, screen.ethnicity_tv, "Ethnicity: Caucasian");

        // Two albums are expected; opening the first should load a grid of three photos.
        waitForCount(screen.album_lv, 2);
        View holidays = screen.album_lv.getChildAt(0);
        assertEquals("Holidays", ((TextView) holidays.findViewById(R.id.fb_album_item_album_name_tv)).getText().toString());
        assertEquals("everyone", ((TextView) holidays.findViewById(R.id.fb_album_item_album_privacy_status_tv)).getText().toString());
        holidays.findViewById(R.id.fb_album_item_album_name_tv).performClick();
        waitForCount(screen.photo_gv, 3);
        // Slots fill in tap order: grid position 2 puts 1013 in slot 0, position 0 puts 1011 in
        // slot 1, and the Instagram tap then puts 502 in slot 2.
        screen.photo_gv.getChildAt(2).findViewById(R.id.fb_photo_item_iv).performClick();
        screen.photo_gv.getChildAt(0).findViewById(R.id.fb_photo_item_iv).performClick();

        waitForCount(screen.insta_gv, 3);
        screen.insta_gv.getChildAt(1).findViewById(R.id.insta_photo_item_iv).performClick();
        // a fourth tap finds no free slot
        screen.photo_gv.getChildAt(1).findViewById(R.id.fb_photo_item_iv).performClick();
        // The fourth tap has left the array exactly as the first three taps set it.
        assertArrayEquals(new String[] {FB + "1013.png", FB + "1011.png", IG + "502.png"}, screen.picture_urls);
    }

    @Test
    public void editProfileFromSearchScreenStartsFromSessionImagesAndUsesItsAdapters() throws Exception {
        // loginAs stores the session whose images seed picture_urls, so all three slots start as
        // img1..img3 before any tap.
        TestSupport.loginAs(app, "alice");
        signIn();
        SearchScreen search = Robolectric.buildActivity(SearchScreen.class).setup().get();
        search.findViewById(R.id.search_screen_editprofile_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class, next).setup().get();
        // EditProfile is read through ProfileScreen so that pick and the field checks use the same
        // type as the create test.
        ProfileScreen screen = edit;
        String img = "https://app.matchfinder.example/img/alice";
        assertArrayEquals(new String[] {img + "1.png", img + "2.png", img + "3.png"}, screen.picture_urls);

        pick(screen, screen.age_lv, 3, screen.age_tv, "Age: 46-60");
        pick(screen, screen.ethnicity_lv, 0, screen.ethnicity_tv, "Ethnicity: Asian");

        waitForCount(screen.album_lv, 2);
        screen.album_lv.getChildAt(1).findViewById(R.id.fb_album_item_album_name_tv).performClick();
        waitForCount(screen.photo_gv, 2);
        screen.photo_gv.getChildAt(1).findViewById(R.id.fb_photo_item_iv).performClick();
        waitForCount(screen.insta_gv, 3);
        screen.insta_gv.getChildAt(0).findViewById(R.id.insta_photo_item_iv).performClick();
        // Taps overwrite slots from the front: the Facebook photo 1022 replaces slot 0, Instagram
        // 501 replaces slot 1, and slot 2 keeps the session's third image.
        assertArrayEquals(new String[] {FB + "1022.png", IG + "501.png", img + "3.png"}, screen.picture_urls);
    }

    /**
     * Counts live Volley CacheDispatcher threads; a started RequestQueue runs one, so a change in
     * this count means a queue was started.
     */
    private static int volleyQueues() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof CacheDispatcher && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void withoutTokensNothingIsRequestedAndListsStayEmpty() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        // getImageLoader is called before the baseline is taken, so any queue it starts is already
        // counted in before.
        AppController.getInstance().getImageLoader();
        int before = volleyQueues();
        CreateProfile screen = Robolectric.buildActivity(CreateProfile.class).setup().get();
        // A real sleep gives background threads time to start, and the looper idle then runs
        // anything they posted.
        Thread.sleep(500);
        idle(100);
        assertEquals(before, volleyQueues());
        assertEquals(0, screen.album_lv.getAdapter().getCount());
        assertEquals(0, screen.photo_gv.getAdapter().getCount());
        assertEquals(0, screen.insta_gv.getAdapter().getCount());
    }

    private File picture(String name) throws Exception {
        // The TemporaryFolder rule deletes these files after each test; three bytes are enough
        // content for a multipart part.
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        return f;
    }

    private JSONObject upload(String token) throws Exception {
        // A one-element array lets the anonymous listeners store the reply, since they can only
        // capture final locals.
        final String[] answer = new String[1];
        Volley.newRequestQueue(app).add(new MultipartRequest("https://app.matchfinder.example/v8/upload_pictures",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are wrapped as an object with an "error" key, so the JSONObject
                        // parse below also runs on failure.
                        answer[0] = "{\"error\":\"" + error + "\"}";
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        answer[0] = response;
                    }
                }, picture(token + "a.jpg"), picture(token + "b.jpg"), picture(token + "c.jpg"),
                Collections.<String, String>emptyMap(), Collections.singletonMap("Authorization", token)));
        // Polls until one of the two listeners has filled answer[0].
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return new JSONObject(answer[0]);
    }

    @Test
    public void multipartUploadSendsThreePicturesWithTheSessionToken() throws Exception {
        // loginAs returns the session token. It becomes the Authorization header and the prefix of
        // the file names, so the names the server echoes back match this request.
        String token = TestSupport.loginAs(app, "alice");
        JSONObject ok = upload(token);
        assertEquals("1", ok.getString("status"));
        assertEquals(3, ok.getInt("count"));
        assertEquals(Arrays.asList(token + "a.jpg", token + "b.jpg", token + "c.jpg"),
                Arrays.asList(ok.getJSONArray("names").getString(0), ok.getJSONArray("names").getString(1),
                        ok.getJSONArray("names").getString(2)));

        // An unknown token gets status "0" and the message "Invalid session" instead of the upload
        // result.
        JSONObject refused = upload("no-such-token");
        assertEquals("0", refused.getString("status"));
        assertEquals("Invalid session", refused.getString("message"));
    }
}
