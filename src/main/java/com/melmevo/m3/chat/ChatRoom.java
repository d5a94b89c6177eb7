/*
 * Chat screen for one conversation, keyed by the chat token and the other user's id taken from the
 * launching Intent. Messages live only in an in-memory row list shown through ChatRoomAdapter.
 * Rows are added when the server accepts a send and when a local broadcast delivers a pushed
 * message; the receiver listens only between onStart and onStop. Text and stickers share one send
 * path that differs only by the type value, and the partner's details are also stored in the
 * session for other screens to read.
 */
package com.melmevo.m3.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ChatRoomAdapter;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.ImageLoaderNormal;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.StickerAdapter;
import com.melmevo.models.StickersModel;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One chat with another user: the messages of this visit, pushed messages from the broadcast of
 * MyFirebaseMessagingService, text and sticker sending, and a large view of a photo.
 */
public class ChatRoom extends Activity {
    private static final String TAG = "ChatRoom";
    SessionManager local;
    HashMap<String, String> user;
    protected ConnectionDetector cd;
    /**
     * Alert helper used for the no-connection dialog in sendSticker.
     */
    protected AlertDialogManager alert = new AlertDialogManager();
    /**
     * Partner details copied from the launching Intent in onCreate; a missing extra leaves null in
     * its field.
     */
    String ctoken = "", userid = "", platform = "", chatuser_screen_name = "", pic = "", infeet = "",
            distance = "", chattype = "", status = "";
    /**
     * This user's screen name, used as the receiver of incoming rows, and the auth token sent with
     * each message.
     */
    String local_screen_name = "", token = "";

    TextView chatroom_name_tv;
    ListView chatroom_lv;
    EditText chatroom_msg_et;
    Button chatroom_send_btn, chatroom_sticker_btn;
    RecyclerView chatroom_stickers_rcv;

    /**
     * Each row is a map with the keys "whose", "receiver", "message", "type" and "time"; addRow
     * writes these keys and the adapter's from array reads them.
     */
    ArrayList<HashMap<String, Object>> chat_arraylist;
    ChatRoomAdapter chatAdapter;
    ArrayList<StickersModel> sticker_list;
    StickerAdapter stickerAdapter;
    /**
     * Created in onCreate, registered in onStart and unregistered in onStop, so broadcasts that
     * arrive while the screen is stopped are not added.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_room);

        cd = new ConnectionDetector(getApplicationContext());
        local = new SessionManager(ChatRoom.this);
        user = local.getUserDetails();
        // The keys "ScreenName" and "Token" are read directly from the session map.
        local_screen_name = user.get("ScreenName");
        token = user.get("Token");

        Intent intent = getIntent();
        ctoken = intent.getStringExtra("ctoken");
        userid = intent.getStringExtra("userid");
        platform = intent.getStringExtra("platform");
        chatuser_screen_name = intent.getStringExtra("chatuser_screen_name");
        pic = intent.getStringExtra("pic");
        infeet = intent.getStringExtra("infeet");
        distance = intent.getStringExtra("distance");
        chattype = intent.getStringExtra("chattype");
        status = intent.getStringExtra("status");
        L.i(TAG, "ctoken : " + ctoken + " userid : " + userid + " chattype : " + chattype + " status : " + status);

        // PopupActivity reads these to close this chat before accepting another one.
        local.setchatkeytoken(ctoken);
        local.setchatuserid(userid);
        local.setplatform(platform);
        local.setchatuserscreen_name(chatuser_screen_name);
        local.setchatrequeststate("chatroom");

        chatroom_name_tv = (TextView) findViewById(R.id.chatroom_name_tv);
        chatroom_lv = (ListView) findViewById(R.id.chatroom_lv);
        chatroom_msg_et = (EditText) findViewById(R.id.chatroom_msg_et);
        chatroom_send_btn = (Button) findViewById(R.id.chatroom_send_btn);
        chatroom_sticker_btn = (Button) findViewById(R.id.chatroom_sticker_btn);
        chatroom_stickers_rcv = (RecyclerView) findViewById(R.id.chatroom_stickers_rcv);

        chatroom_name_tv.setText(chatuser_screen_name);

        chat_arraylist = new ArrayList<HashMap<String, Object>>();
        // from and to pair up by position, so "whose" fills the whose view, "message" fills the
        // text view, and so on; any key added to the rows needs a matching view id at the same
        // position here.
        String[] from = new String[] { "whose", "receiver", "message", "type", "time" };
        int[] to = new int[] { R.id.chat_list_whose_tv, R.id.chat_list_receiver_tv, R.id.chat_list_text, R.id.chat_list_type_tv,
                R.id.chat_list_time_tv };
        chatAdapter = new ChatRoomAdapter(ChatRoom.this, chat_arraylist, R.layout.left_chat, from, to);
        chatroom_lv.setAdapter(chatAdapter);

        sticker_list = new ArrayList<StickersModel>();
        // One sticker model per URL in the array resource, in resource order.
        for (String url : getResources().getStringArray(R.array.chat_sticker_urls)) {
            sticker_list.add(new StickersModel(url));
        }
        stickerAdapter = new StickerAdapter(sticker_list, ChatRoom.this);
        // A horizontal strip that the sticker button hides and shows.
        chatroom_stickers_rcv.setLayoutManager(new LinearLayoutManager(ChatRoom.this, LinearLayoutManager.HORIZONTAL, false));
        chatroom_stickers_rcv.setAdapter(stickerAdapter);

        chatroom_sticker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the strip: if it is visible it becomes GONE, and in any other state it
                // becomes VISIBLE.
                if (chatroom_stickers_rcv.getVisibility() == View.VISIBLE) {
                    chatroom_stickers_rcv.setVisibility(View.GONE);
                } else {
                    chatroom_stickers_rcv.setVisibility(View.VISIBLE);
                }
            }
        });

        chatroom_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty or only whitespace is dropped, and the field is not cleared.
                String text = chatroom_msg_et.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                // The field is cleared before the server replies; the row appears only after the
                // server accepts the message.
                chatroom_msg_et.setText("");
                sendSticker(text, "1");
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                String msg = received.getStringExtra("msg");
                Log.i(TAG, "Received Broadcast msg : " + msg);
                // A broadcast with no "msg" extra is ignored.
                if (msg == null) {
                    return;
                }
                // Chat texts (push type 4) come as the decoded text; other types as the push's
                // JSON body, whose "message" and "type" make the row.
                String message = msg;
                // Defaults for a plain text: type "1" and the local clock time.
                String type = "1";
                String time = currentTime();
                try {
                    JSONObject json = new JSONObject(msg);
                    message = json.optString("message");
                    type = json.optString("type");
                    // A JSON push without "time" keeps the local clock time; a missing "message"
                    // or "type" becomes an empty string through optString.
                    time = json.optString("time", time);
                } catch (Exception e) {
                    // not JSON: a plain chat text
                }
                // Incoming rows are marked "other", with this user's screen name as receiver; rows
                // added after a send are marked "mine" instead.
                addRow("other", "" + local_screen_name, message, type, time);
            }
        };
    }

    /**
     * Hours and minutes on a 24-hour clock, so 2:05 pm gives "14:05"; Locale.US keeps the digits
     * ASCII.
     */
    static String currentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    void addRow(String whose, String receiver, String message, String type, String time) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("whose", whose);
        row.put("receiver", receiver);
        row.put("message", message);
        row.put("type", type);
        row.put("time", time);
        // Appends the row and redraws at once, so callers must be on the main thread; Volley
        // listeners and local broadcast receivers both run there.
        chat_arraylist.add(row);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Posts a message of the given type ("1" text, "5" sticker url, ...) to this chat; on success
     * the user's own row is added.
     */
    public void sendSticker(final String message, final String type) {
        Log.d(TAG, "sendSticker() called with: message = [" + message + "], type = [" + type + "]");
        // Without a connection an alert is shown and nothing is queued.
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(ChatRoom.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
            return;
        }
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        try {
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://app.chatservice.example/v8/send_message",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            L.i("sendSticker Response", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                String answer = object.getString("message");
                                // Only status "1" adds the user's own row, using the server's
                                // "time" when present and the local clock otherwise; any other
                                // status shows the server's message.
                                if (status.equals("1")) {
                                    addRow("mine", "" + userid, message, type, object.optString("time", currentTime()));
                                } else {
                                    Alerts.alertWithOk(ChatRoom.this, "" + answer, getString(R.string.ok));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures are only logged, so no row is added for the message.
                    L.i("sendSticker Error.Response", error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", token);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The server receives the chat token, the partner's id as receiver, and the
                    // message with its type; the header carries this user's auth token.
                    params.put("ctoken", ctoken);
                    params.put("receiver", userid);
                    params.put("message", message);
                    params.put("type", type);
                    Log.e(TAG, "getParams: send_message :" + params);
                    return params;
                }
            };
            // Same timeout, retry and back-off settings as saveFilters on the search screen.
            request.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
                    PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
            queue.add(request);
        } catch (Exception e) {
            // Failures while building or queuing the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Shows the photo at url large in a dialog.
     */
    public void loadPhoto(ImageView imageView, String url) {
        // Each call builds a new dialog holding a full-width, fit-centered image; touching outside
        // the dialog closes it.
        Log.d(TAG, "loadPhoto() called with: url = [" + url + "]");
        Dialog dialog = new Dialog(ChatRoom.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView photo = new ImageView(ChatRoom.this);
        photo.setAdjustViewBounds(true);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog.setContentView(photo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        // Spaces in the URL are escaped as %20 before loading, as in the full-screen slider.
        new ImageLoaderNormal(ChatRoom.this).DisplayImage(url.replace(" ", "%20"), photo);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        // Only intents with exactly this action, sent through LocalBroadcastManager, reach the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.melmevo.m3.chat.ChatRoom"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }
}
