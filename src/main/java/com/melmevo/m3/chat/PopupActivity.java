/*
 * Shows an incoming chat request as a popup and sends the user's answer to the chat service.
 * onCreate fills the shared string fields from the launch intent, and a local broadcast receiver,
 * registered only between onStart and onStop, overwrites the same fields and the message text when
 * a newer request arrives. Reject sends status "2" through chatRequest. Accept branches on the
 * session's chat request state, chattype and minicount, and either sends "3" or calls closeChat,
 * whose success then sends "3". On a status "1" reply, chatRequestDetails finishes the popup and
 * opens ChatRoom with the current field values.
 */
package com.melmevo.m3.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.BusyDialog;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PopupActivity extends Activity {
    private static final String TAG = "PopupActivity";
    SessionManager local;
    HashMap<String, String> user;
    Intent intent;
    Intent intent1;
    BusyDialog pDialog;
    Button reject, accept;
    TextView msg;
    /**
     * These fields hold the extras of the request on screen. The receiver replaces them, so any
     * later button press, request parameter or ChatRoom extra uses the most recent broadcast's
     * values, and an extra that is absent becomes null.
     */
    String ctoken = "", userid = "", platform = "", notification_message = "", chatuser_screen_name = "",
            type = "", infeet = "", pic = "", distance = "", minicount = "", chattype = "";
    Typeface face;
    protected ConnectionDetector cd;
    protected AlertDialogManager alert = new AlertDialogManager();
    /**
     * Read once from the session in onCreate. The token is sent unchanged as the Authorization
     * header by both make_like and close_chat, so a token that changes while the popup is open is
     * not picked up.
     */
    String local_screen_name = "", token = "";
    /**
     * Fixed value sent as the u1_platform parameter of closeChat; the other side's platform comes
     * from the session instead.
     */
    static String u1_platform = "2";
    String chatrequeststate;
    /**
     * Created in onCreate but registered in onStart and unregistered in onStop, so it must exist
     * before the first onStart runs.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);
        cd = new ConnectionDetector(getApplicationContext());
        local = new SessionManager(PopupActivity.this);
        user = local.getUserDetails();
        local_screen_name = user.get("ScreenName");
        token = user.get("Token");

        msg = (TextView) findViewById(R.id.popup_msg);
        reject = (Button) findViewById(R.id.popup_btn_reject);
        accept = (Button) findViewById(R.id.popup_btn_Accept);


        msg.setTypeface(Typeface.SANS_SERIF);

        // The running-task lookup only feeds the log line below; nothing else reads the result.
        ActivityManager am = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);

        Log.i("activityOnTop", "activityOnTop: " + taskInfo.topActivity.getClassName());


        receiver = new BroadcastReceiver() {

            // Reloads the popup data from the broadcast's extras
            @Override
            public void onReceive(Context context, Intent received) {
                // When offline the receiver shows the alert and returns before touching any field,
                // so the previously shown request stays displayed and answerable.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(PopupActivity.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
                    return;
                }


                Log.i("BroadcastReceiver ", "BroadcastReceiver callpopup: ");
                // The newer request the broadcast carries replaces the one shown.
                intent = received;
                // getStringExtra returns null for any key the broadcast lacks, so a broadcast
                // carrying only some extras clears the others; a missing chattype then makes the
                // accept handler's equals calls throw.
                type = intent.getStringExtra("type");
                ctoken = intent.getStringExtra("ctoken");
                userid = intent.getStringExtra("userid");
                platform = intent.getStringExtra("platform");
                chatuser_screen_name = intent.getStringExtra("chatuser_screen_name");
                notification_message = intent.getStringExtra("notification_message");
                pic = intent.getStringExtra("pic");
                infeet = intent.getStringExtra("infeet");
                distance = intent.getStringExtra("distance");
                minicount = intent.getStringExtra("minicount");
                chattype = intent.getStringExtra("chattype");
                Log.i("broadcastscreenname", "broadcastscreenname: " + chatuser_screen_name);

                if (intent != null)
                    msg.setText(notification_message);
            }
        };


        // These run before the receiver can fire, because registration happens later in onStart.
        // They give the fields their first values from the notification that launched the popup.
        intent = getIntent();

        type = intent.getStringExtra("type");
        ctoken = intent.getStringExtra("ctoken");
        userid = intent.getStringExtra("userid");
        platform = intent.getStringExtra("platform");
        chatuser_screen_name = intent.getStringExtra("chatuser_screen_name");
        notification_message = intent.getStringExtra("notification_message");
        pic = intent.getStringExtra("pic");
        infeet = intent.getStringExtra("infeet");
        distance = intent.getStringExtra("distance");
        minicount = intent.getStringExtra("minicount");
        chattype = intent.getStringExtra("chattype");

        Log.i("PopupActivity", "notification_message is : " + notification_message);
        Log.i("PopupActivity", "notification_ctoken is : " + ctoken);
        Log.i("PopupActivity", "notification_userid is : " + userid);
        Log.i("PopupActivity", "chatuser_screen_name is : " + chatuser_screen_name);
        Log.i("PopupActivity", "pic is : " + pic);
        Log.i("PopupActivity", "infeet is : " + infeet);
        if (intent != null)
            msg.setText(notification_message);


        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject needs no connectivity check of its own, because chatRequest performs it
                // before any request is built.
                chatRequest(userid, "2");

            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("getchatrequeststate", "getchatrequeststate: " + local.getchatrequeststate());
                Log.e("getchattype", "getchattype: " + chattype);
                // Inside a chat room, chattype "0" must first close the current chat through
                // closeChat, which then sends "3" itself. chattype "1" is limited by minicount,
                // "2" sends "3" directly, and any other value does nothing. Outside a chat room,
                // every chattype except a limited "1" sends "3".
                if (local.getchatrequeststate().equals("chatroom")) {
                    if (chattype.equals("0")) {
                        closeChat();
                    } else if (chattype.equals("1")) {
                        // Integer.valueOf parses minicount, so a null or non-numeric value throws
                        // NumberFormatException. For example, minicount "3" shows the limit toast
                        // and sends nothing, while "2" goes on to chatRequest(userid, "3").
                        if (Integer.valueOf(minicount) == 3) {
                            Toast.makeText(PopupActivity.this, "Crossed Package Limit", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("chat", "onClick: otherroom chatrequestcall");
                            chatRequest(userid, "3");
                        }
                    } else if (chattype.equals("2")) {
                        Log.e("chat", "onClick: otherroom chatrequestcall");
                        chatRequest(userid, "3");
                    }
                } else {
                    if (chattype.equals("1")) {
                        if (Integer.valueOf(minicount) == 3) {
                            Toast.makeText(PopupActivity.this, "Crossed Package Limit", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("chat", "onClick: otherroom chatrequestcall");
                            chatRequest(userid, "3");
                        }
                    } else if (chattype.equals("2")) {
                        Log.e("chat", "onClick: otherroom chatrequestcall");
                        chatRequest(userid, "3");
                    } else {
                        chatRequest(userid, "3");
                    }
                }

            }
        });


    }

    /**
     * This is the single entry point for sending an answer. It refuses when there is no
     * connection, showing the no-network alert and leaving the popup open.
     */
    public void chatRequest(final String user_id, final String status) {
        Log.d(TAG, "chatRequest() called with: user_id = [" + user_id + "], status = [" + status + "]");
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(PopupActivity.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
            return;
        }
        chatRequestDetails(user_id, status);
    }

    /**
     * The parameter userid shadows the field of the same name. getParams and the ChatRoom extras
     * use the parameter, while ctoken, platform and the other extras are read from the fields when
     * the response or parameters are built.
     */
    public void chatRequestDetails(final String userid, final String chat_status) {
        Log.d(TAG, "chatRequestDetails() called with: userid = [" + userid + "], chat_status = [" + chat_status + "]");
        // No retry policy is set here, so Volley's default policy applies, unlike closeChat, which
        // allows a single attempt.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        try {
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://app.chatservice.example/v8/make_like",
                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {

                            Log.i(TAG, "chatRequestDetails Response : " + response);
                            try {
                                // If the reply lacks "status" or "message", getString throws. The
                                // catch below only prints it, so the popup stays open with no
                                // feedback.
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                String message = object.getString("message");
                                // Only status "1" opens ChatRoom; otherwise the popup closes once
                                // the server's message is dismissed, so it is never left open
                                // after a reply.
                                if (status.equals("1")) {
                                    // finish only schedules the popup's removal, so startActivity
                                    // below still runs. ChatRoom receives the chat_status that was
                                    // sent, so it can tell an accepted request from a rejected
                                    // one.
                                    finish();
                                    Intent intent = new Intent(PopupActivity.this, ChatRoom.class);
                                    intent.putExtra("ctoken", ctoken);
                                    intent.putExtra("userid", userid);
                                    intent.putExtra("platform", platform);
                                    intent.putExtra("status", chat_status);
                                    intent.putExtra("chatuser_screen_name", chatuser_screen_name);
                                    intent.putExtra("pic", pic);
                                    intent.putExtra("infeet", infeet);
                                    intent.putExtra("distance", distance);
                                    intent.putExtra("chattype", chattype);
                                    startActivity(intent);
                                } else {
                                    // The alert's dismiss listener closes the popup, so a refused
                                    // answer still ends the popup once the user has read the
                                    // server's message.
                                    Alerts.alertWithOk(PopupActivity.this, "" + message, getString(R.string.ok))
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, including a timeout or an HTTP error status, closes the
                    // popup without telling the user; the error is only logged.
                    finish();


                    Log.i(TAG, "chatRequestDetails Error.Response : " + error.toString());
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
                    Map<String, String> params = new HashMap<>();
                    params.put("secondentry_user", userid);
                    params.put("status", chat_status);
                    params.put("ctoken", ctoken);
                    params.put("latitude", local.getLatitude());
                    params.put("longitude", local.getLongitude());
                    Log.e(TAG, "getParams: makelike :" + params);
                    return params;
                }
            };

            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses any busy dialog still showing, so its window does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * Clearing the reference makes repeated calls harmless. After the first call pDialog is null,
     * so closeChat's response path and onDestroy can both call it.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onStart() {
        // Paired with the unregister call in onStop, so newer requests reach the popup only while
        // it is visible. Senders must broadcast this exact action string through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.melmevo.m3.chat.PopupActivity"));
        super.onStart();

    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }


    /**
     * Closes the chat whose details SessionManager stores, using its chat user id, ctoken and
     * platform rather than this popup's fields. On success it goes on to accept the popup's
     * request by calling chatRequest(userid, "3") with the popup's own userid.
     */
    public void closeChat() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        try {
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://app.chatservice.example/v8/close_chat",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            L.i("closeChat Response", response);
                            try {
                                // The dialog is hidden before parsing, so it is cleared even when
                                // the reply is not valid JSON.
                                hidePDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                String message = object.getString("message");
                                if (status.equals("1")) {
                                    chatRequest(userid, "3");

                                } else {
                                    // Unlike the make_like path, this alert has no dismiss
                                    // listener, so the popup stays open and the user can press
                                    // accept again.
                                    Alerts.alertWithOk(PopupActivity.this, "" + message, getString(R.string.ok));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only hides the dialog and logs; the popup stays open and
                    // nothing is sent for the pending request.
                    hidePDialog();


                    L.i("closeChat Error.Response", error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", token);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    L.i("secondentry_user", local.getchatuserid());

                    L.i("ctoken", local.getchatkeytoken());
                    L.i("type", "1");

                    L.i("u1_platform", u1_platform);

                    L.i("u2_platform", local.getchatplatform());


                    params.put("secondentry_user", local.getchatuserid());

                    params.put("ctoken", local.getchatkeytoken());
                    params.put("u1_platform", u1_platform);

                    params.put("u2_platform", local.getchatplatform());

                    return params;
                }
            };
            // This allows a single 10-second attempt with no retries; the backoff multiplier of 0
            // has no effect because no retry ever happens. A timeout reaches onErrorResponse
            // above.
            request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_REQUEST_TIMEOUT,
                    VOLLEY_MAXIMUM_RETRIES,
                    VOLLEY_BACK_OFF_MULTIPLIER));

            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expressed in milliseconds, so 10 * 1000 gives a 10-second socket timeout for each close_chat
     * attempt.
     */
    public static final int VOLLEY_REQUEST_TIMEOUT = 10 * 1000;
    public static final int VOLLEY_MAXIMUM_RETRIES = 0;
    public static final int VOLLEY_BACK_OFF_MULTIPLIER = 0;


}
