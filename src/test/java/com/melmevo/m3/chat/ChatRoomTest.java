/*
 * Tests ChatRoom opened for a fixed chat token and partner while a user is logged in through
 * TestSupport. setUp builds the activity from an intent carrying the extras it reads. row() waits
 * for the adapter count and lays out the list, so getChildAt returns real rows. Messages enter
 * either through the send and sticker buttons or through
 * MyFirebaseMessagingService.onMessageReceived, with ChatRoom reported as the top task before each
 * push.
 */
package com.melmevo.m3.chat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.fcm.MyFirebaseMessagingService;
import com.melmevo.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChatRoom for alice with bob (ctoken c1_2) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /**
     * Exact measure specs let the list be laid out without a window; they are reused for the
     * sticker recycler.
     */
    private static final int W = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
    private static final int H = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
    private Application app;
    private ChatRoom room;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.loginAs(app, "alice");
        // Token, partner id, platform, partner screen name and chat type are the extras ChatRoom
        // is built with.
        Intent in = new Intent(app, ChatRoom.class).putExtra("ctoken", "c1_2").putExtra("userid", "2")
                .putExtra("platform", "2").putExtra("chatuser_screen_name", "bob").putExtra("chattype", "0");
        room = Robolectric.buildActivity(ChatRoom.class, in).setup().get();
        list = (ListView) room.findViewById(R.id.chatroom_lv);
    }

    private View row(final int i) throws Exception {
        // Waits until the adapter holds more than i items; measure and layout follow because
        // ListView only creates child views during layout.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > i;
            }
        });
        list.measure(W, H);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBobAndSendsTextAndSticker() throws Exception {
        assertEquals("bob", ((TextView) room.findViewById(R.id.chatroom_name_tv)).getText().toString());
        SessionManager s = new SessionManager(app);
        // Opening the room records the chat state, the chat token and the partner id in the
        // session.
        assertEquals("chatroom", s.getchatrequeststate());
        assertEquals("c1_2", s.getchatkeytoken());
        assertEquals("2", s.getchatuserid());

        room.findViewById(R.id.chatroom_send_btn).performClick(); // empty box: nothing is sent
        ((EditText) room.findViewById(R.id.chatroom_msg_et)).setText("hello bob");
        room.findViewById(R.id.chatroom_send_btn).performClick();
        // One row after two taps shows that the empty send added nothing.
        View r0 = row(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("mine", text(r0, R.id.chat_list_whose_tv));
        assertEquals("hello bob", text(r0, R.id.chat_list_text));

        room.findViewById(R.id.chatroom_sticker_btn).performClick();
        RecyclerView stickers = (RecyclerView) room.findViewById(R.id.chatroom_stickers_rcv);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        stickers.measure(W, H);
        // The recycler is laid out 200 high so its first sticker exists to tap.
        stickers.layout(0, 0, 480, 200);
        stickers.getChildAt(0).findViewById(R.id.item_searchresultmultiuser_userpic_riv).performClick();
        View r1 = row(1);
        // The sticker row is expected to carry type "5", the sticker URL as its text and a visible
        // sticker image.
        assertEquals("5", text(r1, R.id.chat_list_type_tv));
        assertEquals("https://app.chatservice.example/img/sticker1.png", text(r1, R.id.chat_list_text));
        assertEquals(View.VISIBLE, r1.findViewById(R.id.chat_list_stickerimage).getVisibility());
    }

    /** Delivers a push with ChatRoom on top, as Firebase hands it to the app's push service. */
    private void push(String type, String message) throws Exception {
        // Fakes the running-task list so ActivityManager reports ChatRoom as the top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChatRoom.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The message fields go as one JSON string under the data key "body".
        JSONObject body = new JSONObject().put("type", type).put("ctoken", "c1_2").put("userid", "2").put("platform", "2")
                .put("message", message);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("body", body.toString()), null));
    }

    @Test
    public void pushedMessagesArriveAndImageAndVideoRowsOpen() throws Exception {
        // The pushed text is URL-encoded, and the row is expected to show it decoded and marked
        // "other".
        push("4", "hi%20alice");
        View r0 = row(0);
        assertEquals("other", text(r0, R.id.chat_list_whose_tv));
        assertEquals("hi alice", text(r0, R.id.chat_list_text));

        push("2", "https://app.chatservice.example/img/photo.png");
        row(1).findViewById(R.id.chat_list_image).performClick();
        // Tapping a pushed image row is expected to show a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        push("3", "https://app.chatservice.example/video/clip.mp4");
        row(2).findViewById(R.id.chat_list_video).performClick();
        // Tapping a pushed video row is expected to start an ACTION_VIEW intent for the clip URL.
        Intent play = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://app.chatservice.example/video/clip.mp4", play.getData().toString());
    }
}
