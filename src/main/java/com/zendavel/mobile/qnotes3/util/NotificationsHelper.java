/*
 * Builds the notification shown while syncing. createNotification first makes sure the
 * low-importance channel exists, then returns a notification on that channel titled with the
 * synchronizing string, with the current short date and time as its text. Along the way it also
 * prepares a RemoteViews holding the same timestamp and text colours that depend on dark mode.
 */
package com.zendavel.mobile.qnotes3.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;

import java.text.DateFormat;
import java.util.Date;

public class NotificationsHelper {
    public static final String NOTIFICATION_CHANNEL_ID = "com.zendavel.qnotes3.notification.NAS_CHANNEL";
    public static final int NOTIFICATION_SERVICE_ID = 101;

    public static Notification createNotification(Context context){
        RemoteViews remoteViews = getCommonRemoteViews(context);
        NotificationManager notificationManager = getNotificationManager(context);
        createNotificationChannel(notificationManager);
        Notification.Builder builder = getNotificationBuilder(context, remoteViews);
        return builder.build();
    }
    private static RemoteViews getCommonRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        remoteViews.setTextViewText(R.id.tv_notification_time, formatter.format(new Date()));
        // White text in dark mode and black otherwise, applied to both the time and the text
        // views.
        boolean isDarkMode = AndroidUtil.isDarkMode();
        int white = AppController.getInstance().getResources().getColor(R.color.white);
        int black = AppController.getInstance().getResources().getColor(R.color.color_black);
        remoteViews.setTextColor(R.id.tv_notification_time, isDarkMode? white:black);
        remoteViews.setTextColor(R.id.tv_notification_text, isDarkMode? white:black);
        return remoteViews;
    }

    private static Notification.Builder getNotificationBuilder(Context context, RemoteViews remoteViews) {
        // The channel id set here must match the one createNotificationChannel registers; both use
        // NOTIFICATION_CHANNEL_ID.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher_qnotes);
        builder.setWhen(System.currentTimeMillis());

        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        String dateTimeString = formatter.format(new Date());
        builder.setContentTitle(context.getString(R.string.synchronizing));
        builder.setContentText(dateTimeString);

        return builder;
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Repeated calls with the same id do not add a second channel, so createNotification can call
     * this each time it runs.
     */
    public static void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel serviceChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Qnotes3 sync", NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(serviceChannel);
        serviceChannel.setSound(null, null);
    }
}
