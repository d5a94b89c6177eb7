/*
 * Receives Firebase Cloud Messaging pushes and reads the JSON string carried in the data payload's
 * body into static fields. From those fields it decides whether to post a system notification,
 * broadcast the message locally or open a screen. onMessageReceived fills the shared statics
 * (type, ctoken, userid, chat details) and sets broadcaster. It then picks a route from the
 * message type and from whether ChatRoom is the topmost activity. generateNotification and the two
 * SendResult methods read those statics rather than parameters, so they depend on
 * onMessageReceived having stored the current message first.
 */
package com.melmevo.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melmevo.R;
import com.melmevo.helper.SessionManager;
import com.melmevo.m1.user.Welcome;
import com.melmevo.m2.home.SearchResult;
import com.melmevo.m2.home.SearchScreen;
import com.melmevo.m3.chat.ChatRoom;
import com.melmevo.m3.chat.PopUpNewRelishFound;
import com.melmevo.m3.chat.PopupActivity;
import com.melmevo.utils.L;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Message type code from the payload, read later by generateNotification to choose the tap
     * target and the follow-up action. The starting value "0" matches none of the follow-up
     * branches there.
     */
    static String type = "0";
    /**
     * Rebuilt on every generateNotification call and also used there for the type 7 logout.
     */
    static SessionManager sm;
    static String codetomessage = "";
    static String message_code = "";
    String sync_id;
    static String notification_message = "";
    /**
     * Assigned at the start of each message and used by SendResult and SendResultToSearchResult,
     * so those need a message to have arrived first, since it stays null until then.
     */
    static LocalBroadcastManager broadcaster;
    /**
     * Chat details of the latest message, public for other screens. Only type 1 and 3 messages
     * overwrite the chat fields, so other types leave the previous values in place.
     */
    public static String infeet = "",chatuser_screen_name = "", distance = "", platform = "", pic = "", ctoken = "", userid = "", minicount = "", chattype = "";


    public MyFirebaseMessagingService() {

    }

    /**
     * Runs for each incoming message. The body is expected to be a JSON object string, and plain
     * text is shown as the notification text with an empty type. Every failure is caught and
     * printed, so no exception leaves this method.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        /*    For get DataPayLoadData    */
        try {
            // Set before any routing, because SendResult and SendResultToSearchResult broadcast
            // through this static instance.
            broadcaster = LocalBroadcastManager.getInstance(this);
            String data;
            Log.i("FCM data", "Received message" + remoteMessage.getData());

            // Log every key and value of the data payload
            if (remoteMessage.getData().size() > 0) {

                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    Log.d(TAG, "key, " + entry.getKey() + " value " + entry.getValue());
                }

                //for getting data map
                Map<String, String> myMap = remoteMessage.getData();

                Log.d(TAG, "onMessageReceived: body : " + myMap.get("body")); // for getting body

                Log.d(TAG, "onMessageReceived: icon : " + myMap.get("icon")); // for getting Icon

                Log.d(TAG, "onMessageReceived: title : " + myMap.get("title")); // for getting title
            }

            // If the data payload has no body key, get returns null and toString throws. The outer
            // catch then prints the error and nothing is shown or broadcast.
            data = remoteMessage.getData().get("body").toString();
            Log.i("FCM data", "data is : " + data);

            try {
                JSONObject json = new JSONObject(data);
                // Strips the literal text $u1_platform=2 wherever it appears in the token.
                // optString yields an empty string for a missing key, so absent fields become
                // empty rather than null.
                ctoken = json.optString("ctoken").replace("$u1_platform=2", "");
                userid = json.optString("userid");
                platform = json.optString("platform");
                type = json.optString("type");
                message_code = json.optString("msgcode");
                // Turns each %20 into a space, so Hi%20there becomes Hi there; no other escape
                // sequence is decoded.
                notification_message = json.optString("message").replace("%20", " ");
                try {
                    // Types 1 and 3 both carry the chat partner details that generateNotification
                    // later passes to PopupActivity or ChatRoom.
                    if (type.equals("1")) {
                        chatuser_screen_name = json.optString("screen");
                        infeet = json.optString("infeet");
                        pic = json.optString("pic");
                        distance = json.optString("distance");
                        minicount = json.optString("minicount");
                        chattype = json.optString("chattype");
                    } else if (type.equals("3")) {
                        chatuser_screen_name = json.optString("screen");
                        infeet = json.optString("infeet");
                        pic = json.optString("pic");
                        distance = json.optString("distance");
                        minicount = json.optString("minicount");
                        chattype = json.optString("chattype");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("notification_message",notification_message);
            } catch (Exception e) {
                e.printStackTrace();
                // A plain-text body is shown as it is, with no type left over from an earlier message
                type = "";
                notification_message = data;
            }

            try {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                /*   Find the activity on top of the task    */
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                // Only the class name of the topmost activity matters; "contains" also matches any
                // class whose name includes the ChatRoom name. With no task running, none is on top.
                String runningActivity = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();

                // With ChatRoom on top, any type other than 1, 4, 6 and 8 goes straight to the
                // open chat as the raw body string, with no notification. This includes the empty
                // type of a plain-text body.
                if (runningActivity.contains("com.melmevo.m3.chat.ChatRoom") && !type.equals("6") && !type.equals("4") && !type.equals("8") && !type.equals("1")) {
                    Log.i("FCM ", "if111111111111111111");
                    SendResult(data);
                } else if (runningActivity.contains("com.melmevo.m3.chat.ChatRoom") && type.equals("6")) {
                    Log.i("FCM ", "else if 2222222222222222");
                    generateNotification(MyFirebaseMessagingService.this, notification_message, notification_message);
                } else if (runningActivity.contains("com.melmevo.m3.chat.ChatRoom") && type.equals("4")) {
                    Log.i("FCM ", "else if 333333333333333333");
                    // Type 4 inside ChatRoom only broadcasts the decoded message. Outside ChatRoom
                    // it goes through generateNotification, which posts a notification and then
                    // broadcasts as well.
                    SendResult(notification_message);
                } else if (runningActivity.contains("com.melmevo.m3.chat.ChatRoom") && type.equals("1")) {
                    Log.i("FCM ", "else if 333333333333333333");
                    generateNotification(MyFirebaseMessagingService.this, notification_message, notification_message);
                } else if (runningActivity.contains("com.melmevo.m3.chat.ChatRoom") && type.equals("8")) {
                    L.i("*****************", "******************");
                    generateNotification(MyFirebaseMessagingService.this, notification_message, notification_message);
                    L.i("GCM", "PopUpNewRelishFound");
                    // Besides the notification, type 8 opens PopUpNewRelishFound in a new task.
                    // generateNotification has already sent the SearchResult broadcast for this
                    // type.
                    Intent k = new Intent(MyFirebaseMessagingService.this, PopUpNewRelishFound.class);
                    k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(k);
                } else {
                    Log.i("FCM ", "else");
                    L.i("#########################", "####################");
                    generateNotification(MyFirebaseMessagingService.this, notification_message, notification_message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the notification for the current message, then runs the follow-up for its type. The
     * tap target is SearchResult for type 8; otherwise it is Welcome when logged out, SearchResult
     * for type 4 and SearchScreen for the rest. The title is the app name, and the message fills
     * both the short and the expanded text.
     */
    private static void generateNotification(Context context, String message, String msgtitle) {
        sm = new SessionManager(context);
        Log.i(TAG, "generateNotification ");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = null;

        L.i("GCM", "type is : " + type);
        if (type.equals("8")) {
            notificationIntent = new Intent(context, SearchResult.class);
            SendResultToSearchResult();
        } else {
            if (sm.isLoggedIn()) {
                if (type.equals("4")) {
                    notificationIntent = new Intent(context, SearchResult.class);
                } else {
                    notificationIntent = new Intent(context, SearchScreen.class);
                }
            } else {
                notificationIntent = new Intent(context, Welcome.class);
            }
        }


        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
        // instead of stacking another one on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notify", "notify");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the newest message decides where a tap goes.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(intent).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // A fixed id of 0 means each new notification replaces the previous one instead of adding
        // another entry.
        notificationManager.notify(0, notification);
        Log.i("type", "type is : " + type);
        Log.i("notification_message", "notification_message is : " + notification_message);
        // Type 1 also opens PopupActivity at once with all chat details. Type 3 opens ChatRoom
        // directly with the same details, minus the type extra.
        if (type.equals("1")) {
            Intent i = new Intent(context, PopupActivity.class);
            i.putExtra("type", type);
            i.putExtra("ctoken", ctoken);
            i.putExtra("chatuser_screen_name", chatuser_screen_name);
            i.putExtra("msg", message);
            i.putExtra("userid", userid);
            i.putExtra("platform", platform);
            i.putExtra("notification_message", notification_message);
            i.putExtra("infeet", infeet);
            i.putExtra("pic", pic);
            i.putExtra("distance", distance);
            i.putExtra("minicount", minicount);
            i.putExtra("chattype", chattype);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (type.equals("3")) {
            Intent i = new Intent(context, ChatRoom.class);
            i.putExtra("ctoken", ctoken);
            i.putExtra("msg", message);
            i.putExtra("userid", userid);
            i.putExtra("chatuser_screen_name", chatuser_screen_name);
            i.putExtra("platform", platform);
            i.putExtra("notification_message", notification_message);
            i.putExtra("infeet", infeet);
            i.putExtra("pic", pic);
            i.putExtra("distance", distance);
            i.putExtra("minicount", minicount);
            i.putExtra("chattype", chattype);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (type.equals("4")) {
            SendResult(notification_message);
        } else if (type.equals("6")) {
            Intent k = new Intent(context, SearchResult.class);
            k.putExtra("LeftChatRoom", notification_message);
            k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(k);

        } else if (type.equals("7")) {
            // Type 7 clears the local session and the Facebook login before sending the user to
            // Welcome. A Facebook logout failure is printed and does not stop the redirect.
            sm.logoutUser();
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent k = new Intent(context, Welcome.class);
            k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(k);
        }
    }

    /**
     * Broadcasts a message to the open chat, using the ChatRoom class name as the action and
     * carrying the current token, user id and platform. LocalBroadcastManager delivers it only to
     * receivers inside this app's process.
     */
    public static void SendResult(String message) {
        Log.i("SendResult", "SendResult msg is : " + message);
        Intent intent = new Intent("com.melmevo.m3.chat.ChatRoom");
        intent.putExtra("ctoken", ctoken);
        intent.putExtra("msg", message);
        intent.putExtra("userid", userid);
        intent.putExtra("platform", platform);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with no extras, with the SearchResult class name as its action;
     * generateNotification calls it for type 8.
     */
    public static void SendResultToSearchResult() {
        Intent intent = new Intent("com.melmevo.m2.home.SearchResult");
        broadcaster.sendBroadcast(intent);
    }
}
