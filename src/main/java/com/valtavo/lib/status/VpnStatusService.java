package com.valtavo.lib.status;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.valtavo.lib.R;
import com.valtavo.lib.notification.VpnRefreshTimerNotification;

/**
 * Keeps a status notification (id 1235) while the VPN is off, when the user turned it on in the settings: it opens the
 * app and offers quick connects (country, last, default server) that NavigationActivity passes to the dashboard.
 */
public class VpnStatusService extends Service {
    public static final int NOTIFICATION_ID = 1235;
    static final String CHANNEL_ID = "vpn_quick_connect";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.vpn_status_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_wireguard)
                .setContentTitle(getString(R.string.vpn_status_title))
                .setContentText(getString(R.string.vpn_status_text))
                .setOngoing(true)
                .setContentIntent(VpnRefreshTimerNotification.open(this, Intent.ACTION_MAIN, 10))
                .addAction(0, getString(R.string.quick_connect_country), VpnRefreshTimerNotification.open(this, "action_connect_country_notification", 11))
                .addAction(0, getString(R.string.quick_connect_last), VpnRefreshTimerNotification.open(this, "action_connect_last_notification", 12))
                .addAction(0, getString(R.string.quick_connect_default), VpnRefreshTimerNotification.open(this, "action_connect_default_notification", 13));
        startForeground(NOTIFICATION_ID, builder.build());
        return START_STICKY;
    }
}
