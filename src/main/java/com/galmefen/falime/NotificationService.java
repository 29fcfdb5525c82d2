/*
 * Started service that posts the same fixed notification every 10 seconds on a Timer, from
 * creation until destruction. Tapping the notification opens MainActivity, and toasts mark when
 * the service starts and stops. It does not support binding.
 */
package com.galmefen.falime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

    Context context;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()  //arkada çalışan servisi tanımladık.
    {
        context=getApplicationContext();
        Toast.makeText(this,"Servis Çalıştı.Bu Mesaj Servis Class'dan",Toast.LENGTH_LONG).show();

        timer = new Timer();
        // Delay 0 and period 10000 ms, so the first notification fires at once. run executes on
        // the Timer's background thread, not the UI thread.
        timer.schedule(new TimerTask() {    //ilk değer sonra kaç ms'de yapılacak
            @Override
            public void run() {
                showNotification();
            }
        },0,10000);

    }

    Timer timer;

    @Override
    public void onDestroy()    //arkada çalışanı durdurduk.
    {
        // Cancels the schedule so no further notifications fire after the service stops. A
        // notification already posted stays until it is tapped or dismissed.
        timer.cancel();
        Toast.makeText(this,"Servis Durduruldu.Bu Mesaj Servis Class'dan",Toast.LENGTH_LONG).show();
    }

    public void showNotification(){

        //servis açıksa bildirim geliyor.
        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder=new Notification.Builder(this);
        mBuilder.setContentTitle("Bildirim");
        mBuilder.setContentText("ilk bildirim");
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker("geliyor.");
        // context is the application context captured in onCreate, so showNotification depends on
        // onCreate having run.
        Intent intent =new Intent(context,MainActivity.class);
        mBuilder.setContentIntent(PendingIntent.getActivity(context,0,intent,0));
        Notification notification = mBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed id 0 makes each post replace the previous one instead of stacking.
        // NotificationPublisher starts its ids at 1.
        mNotificationManager.notify(0,notification);
    }
}
