/*
 * Builds and posts the app's clipboard notifications through the system NotificationManager, all
 * under the tag ClipboardNotify. showClipNotification posts a captured DocumentEntity's text with
 * id Integer.MAX_VALUE, opens EditActivity on tap, and uses the sound and vibration the caller
 * chooses. showMonitorNotification posts the sticky Short.MAX_VALUE entry that opens
 * SettingsClipboardActivity. Each id's text doubles as its channel id, and on Android O and later
 * the channel is created before posting. cancelNotification removes either entry by id, and the
 * show and cancel methods log failures instead of throwing.
 */
package com.lorsavex.android.clipboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lorsavex.android.R;
import com.lorsavex.android.activity.EditActivity;
import com.lorsavex.android.activity.SettingsClipboardActivity;
import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.log.Logger;

/**
 * Helper class for creating Android notifications
 */
public class ClipboardNotifier {

    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from each
     * creating an instance.
     */
    private static ClipboardNotifier instance;
    /**
     * Context from BaseApplication, used for system services, strings and intents.
     */
    private Context context;
    private NotificationManager notificationManager;

    /**
     * Private default constructor for singleton
     */
    private ClipboardNotifier() {
        this.context = BaseApplication.getInstance();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public synchronized static ClipboardNotifier getInstance() {
        return instance == null ? instance = new ClipboardNotifier() : instance;
    }

    /**
     * The channel id, Integer.MAX_VALUE as text, must match the channel showClipNotification
     * creates on Android O and later; below O showClipNotification replaces the DEFAULT_ALL
     * defaults with the sound and vibration chosen.
     */
    public Notification buildNotification(PendingIntent actionIntent, String text) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);

        // Passed as the high-priority argument, so the content intent is also registered as a
        // full-screen intent but without high priority.
        boolean fullScreen = false;

        //Build the notification
        return new NotificationCompat.Builder(context, Integer.toString(Integer.MAX_VALUE))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setStyle(bigTextStyle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(actionIntent)
                .setFullScreenIntent(actionIntent, fullScreen)
                .build();
    }

    public void cancelNotification(int notificationId) {
        try {
            // Cancels by the shared ClipboardNotify tag plus id, matching how both show methods
            // post; an entry posted without that tag would not be removed.
            notificationManager.cancel("ClipboardNotify", notificationId);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void showClipNotification(DocumentEntity docEntity, boolean sound, boolean vibrate) {
        try {
            // Removing the previous clip entry first makes each new clip a fresh notification
            // rather than an update, so setOnlyAlertOnce does not silence it.
            cancelNotification(Integer.MAX_VALUE);//Cancel existing notif

            Intent intent = new Intent(context, EditActivity.class);
            // The entity travels as an extra; FLAG_CANCEL_CURRENT with request code 0 replaces any
            // earlier pending intent, so a tap opens the newest entity.
            intent.putExtra("key_entity", docEntity);

            //Open the entity in the editor when the notification is tapped
            final PendingIntent actionIntent =
                    PendingIntent.getActivity(
                            context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = buildNotification(actionIntent, docEntity.getContent());

            //Create notification channel for oreo and higher OR below oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Once a channel exists, the system keeps its importance, sound and vibration, so
                // the sound and vibrate arguments shape the channel only on first creation.
                NotificationChannel channel = new NotificationChannel(Integer.toString(Integer.MAX_VALUE), context.getString(R.string.clipboard), importance);

                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.getAudioAttributes();
                channel.enableVibration(vibrate);
                //Different vibration pattern if user enabled vibrate
                channel.setVibrationPattern(vibrate ? new long[]{100, 200, 300, 400, 500} : new long[]{0L});
                // With sound off, setSound(null, null) makes the channel silent.
                if (sound) {
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                } else {
                    channel.setSound(null, null);
                }

                //Show it
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify("ClipboardNotify", Integer.MAX_VALUE, notification);
            } else {
                // Combines only the chosen flags; e.g. sound true and vibrate false yields
                // DEFAULT_SOUND, and both false yields 0, a silent post.
                int defaults = (sound && vibrate) ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : (sound ? Notification.DEFAULT_SOUND : (vibrate ? Notification.DEFAULT_VIBRATE : 0));
                notification.defaults = defaults;
            }
            // The ClipboardNotify tag with id Integer.MAX_VALUE is what
            // cancelNotification(Integer.MAX_VALUE) later matches.
            notificationManager.notify("ClipboardNotify", Integer.MAX_VALUE, notification);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public boolean areNotificationsEnabled() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Reports the app-wide notification setting; a block on a single channel is not checked
        // here.
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public void showMonitorNotification() {
        try {
            Notification notification;

            int importance;
            // Used only for the O channel below, keeping the monitor entry quiet and low in the
            // shade.
            importance = NotificationManager.IMPORTANCE_MIN;

            //Open the clipboard settings when the notification is tapped
            Intent intent = new Intent(context, SettingsClipboardActivity.class);
            final PendingIntent actionIntent =
                    PendingIntent.getActivity(
                            context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The channel id is the text of Short.MAX_VALUE, the same string as the channel
            // created below, and separate from the clip channel.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, Short.toString(Short.MAX_VALUE))
                    .setContentTitle(context.getString(R.string.clipboard_monitoring))
                    .setContentText(context.getString(R.string.clipboard_tap_stop))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setAutoCancel(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //Heads up notif
                // On Lollipop and later, the settings intent becomes a high-priority full-screen
                // intent with message category and public visibility, so the entry can appear as
                // heads-up and on the lock screen.
                notificationBuilder.setFullScreenIntent(actionIntent, true);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            //Create notification channel for oreo and higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(Short.toString(Short.MAX_VALUE), context.getString(R.string.clipboard), importance);

                channel.setDescription(context.getString(R.string.clipboard_description));
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.enableVibration(false);

                notificationManager.createNotificationChannel(channel);
            }
            notification = notificationBuilder.build();
            // FLAG_NO_CLEAR keeps the entry when the user clears all notifications; plain
            // assignment replaces the flags the builder set instead of adding to them.
            notification.flags = Notification.FLAG_NO_CLEAR;//Make notification sticky

            // ClipboardMonitor.stop removes this entry through
            // cancelNotification(Short.MAX_VALUE).
            notificationManager.notify("ClipboardNotify", Short.MAX_VALUE, notification);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

}
