/*
 * Broadcast receiver that posts the Notification carried in the intent under NOTIFICATION_KEY,
 * adding auto-cancel, default sound and vibration. Each notification gets a fresh id from a
 * counter kept under "sayi" in the "falime" preferences.
 */
package com.galmefen.falime;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationPublisher extends BroadcastReceiver {

    public static  String NOTIFICATION_ID_KEY="notification-id";
    public static  String NOTIFICATION_KEY="notification";

    int notificationCount;
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences("falime", Context.MODE_PRIVATE);
        // Example: a stored 0 posts id 1 and then stores 1; the next broadcast posts id 2, so
        // earlier notifications are not replaced.
        notificationCount=prefs.getInt("sayi",0);

        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification=intent.getParcelableExtra(NOTIFICATION_KEY);

        intent.getIntExtra(String.valueOf(notificationCount),notificationCount);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notificationCount + 1,notification); // 0 is NotificationService's

        //Preferences ile bildirim sayacı hafızasında tuttuk.
        notificationCount++;
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("sayi",notificationCount);
        // commit writes synchronously, so the next broadcast reads the updated count.
        editor.commit();

    }
}
