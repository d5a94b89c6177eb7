/*
 * Robolectric tests that feed built RemoteMessages to MyFirebaseMessagingService.onMessageReceived
 * and check where each one goes. setUp creates the service, logs a session in, registers a local
 * receiver for the ChatRoom and SearchResult actions, and makes SearchScreen the top task; top
 * swaps that task. push wraps key/value pairs into a JSON body and idles the main looper. A test
 * then inspects the notifications posted and the activity their content intent targets, the
 * activities started on the application, and the local broadcasts it captured. The message type
 * and the top activity together decide the expected route.
 */
package com.melmevo.fcm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.google.firebase.messaging.RemoteMessage;
import com.melmevo.helper.SessionManager;
import com.melmevo.m1.user.Welcome;
import com.melmevo.m2.home.SearchResult;
import com.melmevo.m2.home.SearchScreen;
import com.melmevo.m3.chat.ChatRoom;
import com.melmevo.m3.chat.PopUpNewRelishFound;
import com.melmevo.m3.chat.PopupActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each routing branch of MyFirebaseMessagingService, from onMessageReceived. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private Application app;
    private MyFirebaseMessagingService service;
    /**
     * Local broadcasts, in arrival order; the list starts empty for each test instance.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A logged-in session is needed for notifications to target app screens; the last test
        // shows Welcome is targeted once logged out.
        new SessionManager(app).createLoginSession("alice", "alice123", "dev", "tok", "i1", "i2", "i3");
        IntentFilter filter = new IntentFilter("com.melmevo.m3.chat.ChatRoom");
        filter.addAction("com.melmevo.m2.home.SearchResult");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // SearchScreen on top is the default, so no ChatRoom-specific route is taken unless a test
        // calls top(ChatRoom.class).
        top(SearchScreen.class);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /**
     * Replaces the running-task list with one task whose top activity is the given class; the
     * routing tests depend on the service reading it through ActivityManager.
     */
    private void top(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Delivers {"body": json of the key/value pairs} (no pairs at all: no "body") as Firebase would. */
    private void push(String... kv) throws Exception {
        // With no pairs the map stays empty, so the message has no body key at all.
        Map<String, String> data = new HashMap<String, String>();
        if (kv.length > 0) {
            JSONObject body = new JSONObject();
            // kv must hold an even number of strings, with keys at even indices and their values
            // right after.
            for (int i = 0; i < kv.length; i += 2) {
                body.put(kv[i], kv[i + 1]);
            }
            data.put("body", body.toString());
        }
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        // Idling runs anything the service posted to the main looper before the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Asserts that exactly one notification was posted, and returns the class its content
     * PendingIntent would open.
     */
    private String notificationTarget() {
        assertEquals(1, notifications().size());
        return shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * Takes the next started activity off the queue and checks its class; an empty queue would
     * make the class lookup throw NullPointerException.
     */
    private Intent started(Class<?> activity) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Each key is also the failure message, so a mismatch names the extra that differed.
     */
    private static void assertExtras(Intent i, String... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            assertEquals(kv[k], kv[k + 1], i.getStringExtra(kv[k]));
        }
    }

    /**
     * Base chat payload. The tests expect the service to cut ctoken at the $ and to percent-decode
     * the message, as the expected extras c1_2 and bob says hi show.
     */
    private static final String[] CHAT = {"ctoken", "c1_2$u1_platform=2", "userid", "2", "platform", "2", "message", "bob%20says%20hi",
            "screen", "bob", "infeet", "1", "pic", "p.png", "distance", "0.9", "minicount", "1", "chattype", "0"};

    /**
     * Appends a type pair to a copy of CHAT and leaves the shared array unchanged.
     */
    private static String[] chat(String type) {
        String[] kv = new String[CHAT.length + 2];
        System.arraycopy(CHAT, 0, kv, 0, CHAT.length);
        kv[CHAT.length] = "type";
        kv[CHAT.length + 1] = type;
        return kv;
    }

    @Test
    public void chatRequestAndAcceptOpenPopupAndChatRoom() throws Exception {
        push(chat("1"));
        // Type 1 is expected both to notify with the decoded text and to start PopupActivity.
        assertEquals("bob says hi", shadowOf(notifications().get(0)).getContentText().toString());
        assertEquals(SearchScreen.class.getName(), notificationTarget());
        assertExtras(started(PopupActivity.class), "type", "1", "ctoken", "c1_2", "chatuser_screen_name", "bob", "msg", "bob says hi",
                "userid", "2", "platform", "2", "notification_message", "bob says hi", "infeet", "1", "pic", "p.png",
                "distance", "0.9", "minicount", "1", "chattype", "0");

        // Type 3 is expected to start ChatRoom with the chat extras listed.
        push(chat("3"));
        assertExtras(started(ChatRoom.class), "ctoken", "c1_2", "userid", "2", "chatuser_screen_name", "bob", "platform", "2",
                "msg", "bob says hi", "infeet", "1", "pic", "p.png", "distance", "0.9", "chattype", "0");
    }

    @Test
    public void type4BroadcastsTheMessageAndNotifiesOnlyOutsideChatRoom() throws Exception {
        // With ChatRoom on top, type 4 is expected only as a broadcast to the open chat, with no
        // notification.
        top(ChatRoom.class);
        push("type", "4", "ctoken", "c1_2", "userid", "2", "message", "new%20message");
        assertTrue(notifications().isEmpty());
        assertEquals(1, broadcasts.size());
        assertExtras(broadcasts.get(0), "msg", "new message", "ctoken", "c1_2", "userid", "2");

        top(SearchScreen.class);
        push("type", "4", "ctoken", "c1_2", "userid", "2", "message", "new%20message");
        // Outside ChatRoom the same message is both broadcast and notified, with the notification
        // opening SearchResult, and no activity starts.
        assertEquals(SearchResult.class.getName(), notificationTarget());
        assertEquals(2, broadcasts.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void type6OpensSearchResultWhichShowsLeftChatRoom() throws Exception {
        push("type", "6", "message", "bob%20left%20the%20chat");
        Intent i = started(SearchResult.class);
        assertExtras(i, "LeftChatRoom", "bob left the chat");
        // Building SearchResult from the started intent checks that the extra leads to a shown
        // alert with that text.
        Robolectric.buildActivity(SearchResult.class, i).create();
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into the text null instead of throwing.
            shown |= d instanceof AlertDialog && "bob left the chat".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(shown);
    }

    @Test
    public void type7LogsOutIncludingFacebookAndOpensWelcome() throws Exception {
        // A live access token is installed first, so the test can show that type 7 clears it too.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-alice", "1000000000000001", "1", null, null, null,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null));
        push("type", "7", "message", "logged%20out");
        assertFalse(new SessionManager(app).isLoggedIn());
        assertNull(AccessToken.getCurrentAccessToken());
        Intent welcome = started(Welcome.class);
        // The flags must equal NEW_TASK alone, so any extra flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, welcome.getFlags());
    }

    @Test
    public void type8ReloadsResultsAndWithChatRoomOnTopOpensNewMatchPopup() throws Exception {
        push("type", "8", "message", "new%20match");
        assertEquals(SearchResult.class.getName(), notificationTarget());
        // Type 8 sends the SearchResult action to open result screens.
        assertEquals("com.melmevo.m2.home.SearchResult", broadcasts.get(0).getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        top(ChatRoom.class);
        push("type", "8", "message", "new%20match");
        // With ChatRoom on top, type 8 also starts PopUpNewRelishFound, and the broadcast count
        // reaching 2 shows the broadcast still goes out.
        started(PopUpNewRelishFound.class);
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void otherTypeWithChatRoomOnTopBroadcastsTheWholeBody() throws Exception {
        top(ChatRoom.class);
        // For type 5 with ChatRoom on top, the whole JSON body is expected as the msg extra, with
        // its type and message still inside it.
        push("type", "5", "ctoken", "c1_2", "userid", "2", "message", "sticker");
        assertTrue(notifications().isEmpty());
        JSONObject msg = new JSONObject(broadcasts.get(0).getStringExtra("msg"));
        assertEquals("5", msg.getString("type"));
        assertEquals("sticker", msg.getString("message"));
    }

    @Test
    public void bodyWithoutTypeNotifiesOnlyAndNoBodyPostsNothing() throws Exception {
        // With no body key, nothing is notified.
        push();
        assertTrue(notifications().isEmpty());

        // A body without a type is only notified, opening SearchScreen, with no broadcast and no
        // started activity.
        push("message", "hello");
        assertEquals("hello", shadowOf(notifications().get(0)).getContentText().toString());
        assertEquals(SearchScreen.class.getName(), notificationTarget());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void plainTextBodyOrNoRunningTaskIsStillNotified() throws Exception {
        push(chat("1"));
        started(PopupActivity.class);
        // A body that is not JSON is sent directly, bypassing push, and must still be notified
        // with its raw text.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("body", "see you at 8"), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("see you at 8", shadowOf(notifications().get(0)).getContentText().toString());
        assertNull(shadowOf(app).getNextStartedActivity()); // not routed as the earlier type 1

        // An empty task list leaves no top activity; type 4 still gets a notification then.
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        push("type", "4", "message", "new%20message");
        assertEquals("new message", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void loggedOutNotificationTargetsWelcome() throws Exception {
        // Once logged out, the notification opens Welcome even for a chat-request type.
        new SessionManager(app).logoutUser();
        push("type", "1", "message", "hi");
        assertEquals(Welcome.class.getName(), notificationTarget());
    }
}
