package it.zenreno.ssidwifimanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keep-alive service of the widgets. The alarm of WidgetUtils.updateAlarmService starts it through
 * PendingIntent.getForegroundService, so it goes to the foreground at once; it redraws all widgets
 * and stops. Utils.startBindService binds it.
 */
public class WidgetUpdaterService extends Service {

    public static final String CHANNEL_ID = "widget_updater";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyDebug.Log_d("__WidgetUpdaterService__", "onStartCommand " + startId);

        // A service started by getForegroundService must call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.widgetupdater_channel), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_antenna_2)
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .build());
        }

        // Redraws directly: an APPWIDGET_UPDATE broadcast would run onUpdate, which restarts this
        // alarm at once.
        Utils.updateAllWidgets(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        // A bound instance stays alive for its binder.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
