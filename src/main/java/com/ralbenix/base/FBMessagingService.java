/*
 * Receives Firebase Cloud Messaging tokens and push messages. A new token is stored on the
 * application for other code to read. Each message may update the application's visitation ID,
 * always sets its show-visitation flag, and then posts a notification. Whether tapping that
 * notification opens a reminders screen depends on how old the PIN timeout is, the name of the top
 * activity, and whether the message carried a visitationID.
 */
package com.ralbenix.base;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralbenix.base.Reminders.RemindersInfoPhone;
import com.ralbenix.base.Reminders.RemindersInfoTablet;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.Date;
import java.util.List;

public class FBMessagingService extends FirebaseMessagingService {
    /**
     * hasError is set for each message, true only when that message has no visitationID.
     */
    boolean hasError = false;
    /**
     * Set on each message by the same branch as needsReminder. It is true only when the PIN has
     * not timed out, no login screen is on top, and either the top activity is the launcher or a
     * splash screen or the message lacks a visitationID.
     */
    boolean noJumpToVisitation = false;

    @Override
    public void onNewToken(String firebaseToken) {
        super.onNewToken(firebaseToken);

        RalbenixApplication application = (RalbenixApplication)getApplication();
        application.firebaseToken = firebaseToken;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Date now = new Date();
        remoteMessage.getData().toString();

        // The title and the small icon both depend on whether the app name equals one fixed value.
        String title = ((RalbenixApplication)getApplication()).getAppName().equals("CDM+") ? "CDM+ Notification" : "DW Notification";

        String body = remoteMessage.getData().get("body");
        // A message without a body still gets fixed text.
        if (body == null)
            body = "Visitation";

        // Without a visitationID, the application's previous fbVisitationID is kept unchanged.
        if (remoteMessage.getData().get("visitationID") == null)
        {
            hasError = true;
        }
        else
        {
            hasError = false;
            ((RalbenixApplication)getApplication()).fbVisitationID = remoteMessage.getData().get("visitationID");
        }

        String topActivity = topActivityName();
        RalbenixApplication application = (RalbenixApplication) getApplication();
        boolean needsReminder = true;

        // Branches are checked in order, so a timed-out PIN wins over any top activity. The
        // timestamp must be more than 60,000 ms old: set 90 s ago it takes this branch, while set
        // 30 s ago or null it falls through to the activity checks.
        if (application.PINTimeoutTimestamp != null && (now.getTime() - application.PINTimeoutTimestamp.getTime() > 1 * 60 * 1000)) //minute * second * millisecond
        {
            noJumpToVisitation = false;
            needsReminder = true;
        }
        else if (topActivity.contains("Login") || topActivity.contains("LoginPhone"))
        {
            noJumpToVisitation = false;
            needsReminder = true;
        }
        else if (topActivity.contains("android.launcher") || topActivity.contains("splash") || hasError)
        {
            noJumpToVisitation = true;
            needsReminder = true;
        }
        else
        {
            // Only this branch skips the reminder. It needs a recent or absent PIN timeout, a top
            // activity that is neither a login, launcher nor splash screen, and a visitationID in
            // the message.
            noJumpToVisitation = false;
            needsReminder = false;
        }

        // Set for every message, whichever branch was taken.
        application.needsShowVisitation = true;

        Intent intent;
        PendingIntent tapIntent = null;
        // The tap intent is built only when no reminder is needed. In every other case it stays
        // null and the notification gets no content intent.
        if (!needsReminder)
        {
            if (!isTablet()) {
                intent = new Intent(this, RemindersInfoPhone.class);
            }
            else {
                intent = new Intent(this, RemindersInfoTablet.class);
            }
            intent.putExtra("NEEDS_REMINDER", "YES");
            // ONE_SHOT lets the tap fire only once. IMMUTABLE keeps the holder of the pending
            // intent from changing its extras.
            tapIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        if (((RalbenixApplication)getApplication()).getAppName().equals("CDM+"))
            notificationBuilder.setSmallIcon(R.drawable.cdm_notification);
        else
            notificationBuilder.setSmallIcon(R.drawable.dw_notification);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(tapIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 on. Creating the same channel id again on later
        // messages does not add another channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "Your_channel_id";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }
        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    public boolean isTablet() {
        // Masking screenLayout leaves just the size class, so large and xlarge screens both count
        // as tablets.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // This is also true for phones with large screens; screen size alone
        // cannot distinguish between a tablet and a phone.
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * On recent Android versions getRunningTasks returns only this app's own tasks. An empty list
     * gives an empty name.
     */
    public String topActivityName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (runningTaskInfo == null || runningTaskInfo.isEmpty())
            return "";
        // Only the first task is read. Its top activity's full class name is the text
        // onMessageReceived searches for Login, launcher and splash.
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getClassName();
    }
}
