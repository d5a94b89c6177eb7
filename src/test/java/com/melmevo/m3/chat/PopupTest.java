/*
 * Robolectric tests that start PopupActivity with the extras of a chat-request push and follow
 * each button to its outcome. Reject and accept both open ChatRoom, a local broadcast swaps in a
 * newer request, and accepting while another chat is open ends that chat on the server. Refusals
 * are also covered: the package limit, an unknown user and no network. Chat state lives in
 * StandInServer across tests, so a test that closes the seeded alice–bob chat reopens it before it
 * ends.
 */
package com.melmevo.m3.chat;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.m2.home.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat-request popup against the stand-in server, and the new-match popup. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    private Application app;

    /**
     * Each test starts logged in as alice. It also starts with one running task whose top activity
     * is SearchResult, so anything asking ActivityManager for running tasks sees SearchResult in
     * front.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.loginAs(app, "alice");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SearchResult.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Started with the extras MyFirebaseMessagingService puts for a type-1 push. */
    private PopupActivity popup(String userid, String ctoken, String name, String chattype, String minicount) {
        // setup() takes the activity through create, start and resume, so its message and buttons
        // are laid out when it returns.
        Intent i = request(new Intent(app, PopupActivity.class), userid, ctoken, name, chattype, minicount);
        return Robolectric.buildActivity(PopupActivity.class, i).setup().get();
    }

    /**
     * kv holds flat key/value pairs read two at a time, so it must stay even in length: its 22
     * strings give 11 extras. The same extras fill both the launch intent and the broadcast intent
     * of the replacement test.
     */
    private static Intent request(Intent i, String userid, String ctoken, String name, String chattype, String minicount) {
        String[] kv = {"type", "1", "ctoken", ctoken, "userid", userid, "platform", "2", "chatuser_screen_name", name,
                "notification_message", name + " wants to chat", "pic", "p.png", "infeet", "1", "distance", "1.2",
                "minicount", minicount, "chattype", chattype};
        for (int k = 0; k < kv.length; k += 2) {
            i.putExtra(kv[k], kv[k + 1]);
        }
        return i;
    }

    /**
     * The click's outcome may come after a server round trip, so this idles until a started
     * activity is recorded. peek leaves that activity queued, and getNextStartedActivity then
     * takes it. The popup must both open ChatRoom and be finishing.
     */
    private Intent clickAndAwaitChatRoom(final PopupActivity p, int button) throws Exception {
        p.findViewById(button).performClick();
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(p).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(ChatRoom.class.getName(), next.getComponent().getClassName());
        assertTrue(p.isFinishing());
        return next;
    }

    /**
     * Returns the newest alert of the current test; a dialog shown earlier in the same test would
     * end the wait at once.
     */
    private static AlertDialog awaitAlert() throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsRequestAndRejectOrAcceptOpensChatRoom() throws Exception {
        // c1_2 is what StandInServer.ctoken builds for ids 1 and 2, with the lower id first.
        PopupActivity p = popup("2", "c1_2", "bob", "0", "0");
        assertEquals("bob wants to chat", ((TextView) p.findViewById(R.id.popup_msg)).getText().toString());
        // The status values 2 and 3 are what StandInServer's make_like treats as reject and
        // accept. The reject leaves this activity finishing, so the accept needs a fresh popup.
        assertEquals("2", clickAndAwaitChatRoom(p, R.id.popup_btn_reject).getStringExtra("status"));

        Intent next = clickAndAwaitChatRoom(popup("2", "c1_2", "bob", "0", "0"), R.id.popup_btn_Accept);
        assertEquals("3", next.getStringExtra("status"));
        assertEquals("c1_2", next.getStringExtra("ctoken"));
        assertEquals("2", next.getStringExtra("userid"));
        assertEquals("bob", next.getStringExtra("chatuser_screen_name"));
        assertEquals("0", next.getStringExtra("chattype"));
    }

    @Test
    public void aNewerRequestByBroadcastReplacesTheShownOne() throws Exception {
        PopupActivity p = popup("2", "c1_2", "bob", "0", "0");
        // The broadcast's action string equals the popup's class name and carries the same 11
        // extras. Idling the main looper delivers it before the text is read.
        LocalBroadcastManager.getInstance(app).sendBroadcast(request(new Intent("com.melmevo.m3.chat.PopupActivity"), "3", "c1_3", "carla", "0", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("carla wants to chat", ((TextView) p.findViewById(R.id.popup_msg)).getText().toString());
        assertEquals("3", clickAndAwaitChatRoom(p, R.id.popup_btn_Accept).getStringExtra("userid"));
    }

    @Test
    public void acceptInsideChatRoomClosesTheCurrentChatFirst() throws Exception {
        // Opens alice–bob's room first, so the later send goes through a room whose chat the
        // accept is expected to end.
        Intent in = new Intent(app, ChatRoom.class).putExtra("ctoken", "c1_2").putExtra("userid", "2")
                .putExtra("platform", "2").putExtra("chatuser_screen_name", "bob").putExtra("chattype", "0");
        ChatRoom room = Robolectric.buildActivity(ChatRoom.class, in).setup().get();

        Intent next = clickAndAwaitChatRoom(popup("3", "c1_3", "carla", "0", "0"), R.id.popup_btn_Accept);
        assertEquals("3", next.getStringExtra("userid"));
        // alice–bob was closed: the old room can no longer send
        room.sendSticker("still there?", "1");
        // This text is StandInServer's answer to send_message for a ctoken it no longer holds
        // among its chats.
        assertEquals("No open chat", shadowOf(awaitAlert()).getMessage().toString());

        // reopen alice–bob (chattype "2" accepts directly) so the seed chat stays open for other tests
        clickAndAwaitChatRoom(popup("2", "c1_2", "bob", "2", "0"), R.id.popup_btn_Accept);
    }

    @Test
    public void packageLimitServerFailureAndOffline() throws Exception {
        // chattype 1 with minicount 3 must be refused on the device itself: a toast and no started
        // activity, with nothing to wait for.
        PopupActivity p = popup("2", "c1_2", "bob", "1", "3");
        p.findViewById(R.id.popup_btn_Accept).performClick();
        assertEquals("Crossed Package Limit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).peekNextStartedActivity());

        // User 99 is expected to be absent from the seed. The alert text is StandInServer's reply
        // to a make_ request whose secondentry_user is unknown.
        p = popup("99", "c1_99", "nobody", "0", "0");
        p.findViewById(R.id.popup_btn_Accept).performClick();
        AlertDialog refused = awaitAlert();
        assertEquals("This user is not available", shadowOf(refused).getMessage().toString());
        assertFalse(p.isFinishing()); // closes once the message is read
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());

        // With no active network, the reject click must show the no-network dialog at once,
        // without any idling, and keep the popup open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        p = popup("2", "c1_2", "bob", "0", "0");
        p.findViewById(R.id.popup_btn_reject).performClick();
        assertEquals(app.getString(R.string.nonet_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(p.isFinishing());
    }

    @Test
    public void newMatchPopupClosesOnOk() {
        // Started without an intent; pressing OK alone must finish it.
        PopUpNewRelishFound p = Robolectric.buildActivity(PopUpNewRelishFound.class).setup().get();
        p.findViewById(R.id.popup_new_relish_ok_btn).performClick();
        assertTrue(p.isFinishing());
    }
}
