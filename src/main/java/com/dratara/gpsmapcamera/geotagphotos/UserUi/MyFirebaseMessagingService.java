/*
 * Receives Firebase Cloud Messaging pushes. A message with a data payload triggers a local
 * notification that opens MainKameraActivity, while a notification-only message is just logged.
 * The data itself is never read: every data message gets the same fixed title and text. Every
 * exception is swallowed silently, so a failure shows only as a missing notification.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dratara.gpsmapcamera.geotagphotos.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e(TAG, "From: " + remoteMessage.getFrom());
            // Only messages carrying data pairs lead to a notification. The payload is logged but
            // not passed on.
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "Message data payload: " + remoteMessage.getData());
                handleNow();
            }
            if (remoteMessage.getNotification() != null) {
                Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }catch (Exception e){}
    }
    private void handleNow() {
        try {
            Log.e(TAG, "Short lived task is done.");
            sendNotification();
        }catch (Exception e){}
    }
    private void sendNotification() {
        try {
            Bitmap bigStyleIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            Intent notificationIntent = new Intent(this, MainKameraActivity.class);
            // If MainKameraActivity is already in the task, the activities above it are closed
            // instead of a new copy being stacked on top.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is added
            // there. FLAG_ONE_SHOT lets the intent fire only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT  | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            android.net.Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "54531895Cam")
                    .setSmallIcon(R.drawable.location)   //a resource for your custom small icon
                    .setLargeIcon(bigStyleIcon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("try now")
                    .setAutoCancel(true)  //dismisses the notification on click
                    .setSound(soundUri)  //sound to play
                    .setContentIntent(pendingIntent);  //start activity
            NotificationManager notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                // Channels exist from API 26. Creating a channel again with the same id keeps a
                // single channel, and its id matches the builder's, so the notification posts
                // there.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("54531895Cam", "GPS Cameer1", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
            }catch (Exception maybe){}
            // The fixed id makes each new notification replace the one still shown instead of
            // adding another.
            notificationManager.notify(1047338788 /* ID of notification */, notificationBuilder.build());
        }catch (Exception e){ }
    }
}
