/*
 * Shows each incoming push message as one system notification that opens
 * AndroidXMLParsingActivity, and saves every new messaging token to the default shared preferences
 * under "registration_id". onMessageReceived takes the body text and an optional title from the
 * message's data payload and passes them to sendNotification. That method builds the notification,
 * creates its channel on Oreo and later, sets the launcher badge and posts it.
 */
package com.sylavik.ensenyamentmasies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // Fallback title, kept when the data payload has no "title" key.
        String titol="Centre Educatiu";
        // The body comes from the "titol" key, not from "title"; if that key is absent, text stays
        // null.
        String text = remoteMessage.getData().get("titol");
        if (remoteMessage.getData().containsKey("title")) {
            titol = remoteMessage.getData().get("title");
        }

        sendNotification(titol, text);
    }

    // El token que MainActivity envia a register.php
    @Override
    public void onNewToken(String token) {
        // commit() writes synchronously, so the token is stored before this method returns.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("registration_id", token).commit();
    }

    private void sendNotification(String titol, String text) {
        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // The same id is given to the builder and to the channel created below, so the
        // notification is posted into that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(titol)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's visible name is the id string itself; creating a channel whose id
            // already exists does not replace it, so this can run on every message.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The badge count is always 1, however many messages arrive.
        ShortcutBadger.applyCount(getApplicationContext(), 1);   //Es posa el bagde al icono!!!
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
