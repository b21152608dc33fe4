package com.valtavo.lib.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valtavo.lib.R;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

/**
 * Shown when the free VPN session is about to end. Tapping it opens the app with "action_refresh_timer_notification";
 * its button with "action_refresh_timer"; NavigationActivity hands either to the dashboard, which refreshes the timer.
 */
public final class VpnRefreshTimerNotification {
    public static final int NOTIFICATION_ID = 1236;
    static final String CHANNEL_ID = "vpn_refresh_timer";

    public static void show(Context context, int remainingSeconds) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.refresh_timer_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_wireguard)
                .setContentTitle(context.getString(R.string.refresh_timer_title))
                .setContentText(context.getString(R.string.refresh_timer_text, Math.max(1, remainingSeconds / 60)))
                .setContentIntent(open(context, "action_refresh_timer_notification", 2))
                .addAction(0, context.getString(R.string.refresh_timer_action), open(context, "action_refresh_timer", 3))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    public static PendingIntent open(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, NavigationActivity.class).setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
