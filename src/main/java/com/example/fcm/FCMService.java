/*
 * Handles Firebase Cloud Messaging data messages whose "notification" entry holds a JSON object.
 * It turns that object into a tap intent for MainActivity and, when Senator's notification flag is
 * on, posts a high-priority system notification. The nested "extra" object supplies optional
 * stats, url and notif_id values, which are forwarded as intent extras under the public *_PARAM
 * keys. One fixed notification id and one channel are used, and new registration tokens are passed
 * on to Senator.
 */
package com.example.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.Senator;
import com.example.senator_app.MainActivity;
import com.example.senator_app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";
    /**
     * Every post uses this same id, so a new notification replaces one still on screen instead of
     * stacking.
     */
    private static final int notificationId = 1036;
    private static final String channelId = "senator_fcm";
    public static final String STATS_URI_PARAM = "statsUri";
    public static final String NOTIFICATION_URL_PARAM = "notificationUrl";
    public static final String NOTIFICATION_ID_PARAM = "notifId";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Map<String, String> data = message.getData();
        if(data != null && data.containsKey("notification")) {
            String notificationJson = data.get("notification");
            // Set before parsing, so a payload that fails to parse below still marks a new
            // notification.
            Senator.setHasNewNotification(true);
            try {
                JSONObject notification = new JSONObject(notificationJson);
                // getJSONObject throws if "extra" is missing or not an object; that lands in the
                // catch and skips the notification entirely.
                JSONObject notificationExtra= notification.getJSONObject("extra");
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service; CLEAR_TASK makes a tap
                // start MainActivity in a fresh task, replacing any existing one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if(notificationExtra.has("stats")){
                   intent.putExtra(STATS_URI_PARAM, notificationExtra.getString("stats"));
                }
                if(notificationExtra.has("url")){
                   intent.putExtra(NOTIFICATION_URL_PARAM, notificationExtra.getString("url"));
                }
                if(notificationExtra.has("notif_id")){
                   intent.putExtra(NOTIFICATION_ID_PARAM, notificationExtra.getString("notif_id"));
                }
                // A missing message or title becomes an empty string instead of raising an
                // exception.
                String messageText = notification.has("message") ? notification.getString("message") : "";
                String title = notification.has("title") ? notification.getString("title") : "";
                if(Senator.getWithNotification()) {
                    Intent statsIntent = new Intent();
                    // A distinct action per message makes each intent unequal under
                    // Intent.filterEquals. As a result, getActivity with request code 0 returns a
                    // new PendingIntent rather than reusing an earlier one and overwriting its
                    // extras via FLAG_UPDATE_CURRENT.
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    broadcastManager.sendBroadcast(statsIntent);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.logo)
                                    .setContentTitle(title)
                                    .setContentText(messageText)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setChannelId(channelId)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true);
                    getNotificationManager(this).notify(notificationId, notificationBuilder.build());
                }
            }catch(Exception e){
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * From Android O on, a notification needs a registered channel, so the channel is created on
     * every call; creating an existing channel id again does not duplicate it. Older versions skip
     * channels.
     */
    private NotificationManager getNotificationManager(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Senado", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager =  context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            return manager;
        }
        return context.getSystemService(NotificationManager.class);
    }
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Senator.updateFirebaseMsgToken(refreshedToken, true);
    }
}
