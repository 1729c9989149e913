/*
 * Runs as the periodic worker that MainActivity schedules, posting a reminder notification and
 * setting a launcher badge once per day. A stored shown flag, kept by Util, stops a second post in
 * the same hour and is cleared in any run outside that hour. The reminder opens MainActivity,
 * which cancels it by the shared id 15211 and clears the badge.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import common.utils.Util;

import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Run every 15 minutes by MainActivity. Posts at most one new-wallpaper reminder during the 10
 * o'clock hour, and then changes the wallpaper when the daily change is on.
 */
public class PeriodicWork extends Worker {
    /**
     * Never set to true here, so the vibration pattern is always {0, 0}.
     */
    private boolean mIsVibrate = false;
    public PeriodicWork(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // For example, a run at 10:05 posts and sets the flag, one at 10:20 is skipped, and one at
        // 11:05 clears the flag so the next day's 10 o'clock hour posts again.
        if(compareCurrentTime(10)) {
            if (!Util.hasShownPeriodicNotification(getApplicationContext())) {
                showNotification();
                Util.setShownPeriodicNotification(getApplicationContext(), true);
                // The daily wallpaper change that the drawer's last row turns on.
                if (Option.isAutoSetWallpaerEveryday(getApplicationContext())) {
                    getApplicationContext().startActivity(new Intent(getApplicationContext(), ChangeWallpaperActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                if (ShortcutBadger.isBadgeCounterSupported(getApplicationContext())) {
                    try {
                        ShortcutBadger.applyCount(getApplicationContext(), 1);
                    } catch (Exception e) {

                    }
                }
            }
        }else {
            Util.setShownPeriodicNotification(getApplicationContext(),false);
        }
        // Every path reports success, including when the badge call throws.
        return ListenableWorker.Result.success();
    }

    private Boolean compareCurrentTime(int targetHour){
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY runs 0 to 23 in the device's default time zone, so 10 means 10:00 to 10:59
        // local time.
        long curTime = now.get(Calendar.HOUR_OF_DAY);
        return curTime == targetHour;
    }

    public void showNotification(){
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        long[] vibratePattern = mIsVibrate ? new long[]{100, 250, 100, 500} : new long[]{0, 0};
        String text = getApplicationContext().getString(R.string.push_msg_new_wallpaper);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, 0);
        // The channel id passed here must match the channel created below for Android O and later.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext(), "mojobackground")
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(text)
                .setSmallIcon(R.mipmap.action_page)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher_change)).setContentIntent(intent)
                .setAutoCancel(true).setTicker(text).setVibrate(vibratePattern).setLights(Color.BLUE, 200, 2000);
        try {
            notiBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5);
        } catch (Exception e) {

        }
        Notification notification = notiBuilder.build();

        // From Android O on, the channel is created before notify on every call; it is created
        // with high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("mojobackground", "MojoBackground", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Uses the same id 15211 that MainActivity cancels on create, so a new post replaces an
        // older one that is still showing.
        notificationManager.notify(15211, notification);
    }
}
