/*
 * Checks the daily job in PeriodicWork by calling its doWork directly at chosen local hours under
 * Robolectric. runAt sets the hour by installing a default time zone in which the current moment
 * falls in that hour, and restoreZone puts the old zone back after each test. The first test
 * asserts that notification 15211 is posted only in hour 10, at most once until an hour-11 run
 * clears the shown flag. The second asserts that the drawer's checkbox makes the hour-10 run start
 * ChangeWallpaperActivity, and stops it once unticked.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import common.utils.Util;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeriodicWorkTest extends AppTestBase {
    /**
     * JUnit 4 makes a new instance for each test, so this holds the zone as it was before that
     * test's runAt calls changed the JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** One run of the worker, as WorkManager starts it, at the given hour of the local day. */
    private void runAt(int hour) {
        // A zone in which it is now that hour.
        int offset = (int) ((hour - System.currentTimeMillis() / 3600000 % 24 + 24) % 24);
        // The offset is the wanted hour minus the current UTC hour, folded into -11..+12. For
        // example, at UTC 14:xx with hour 10, (10 - 14 + 24) % 24 = 20, which becomes -4 hours, so
        // local time reads 10:xx. At UTC 03:xx it is 7, which stays at +7 hours.
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "test"));
        // Hand-built parameters with a random id, empty input and no tags let the worker run
        // without WorkManager scheduling it. doWork then runs synchronously, and every run must
        // report success.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new PeriodicWork(app, params).doWork());
    }

    @Test
    public void remindsOnceADayInTheTenOClockHour() {
        runAt(9);
        // An hour-9 run posts nothing.
        assertNull(shadowOf(notifications).getNotification(15211));

        runAt(10);
        Notification notification = shadowOf(notifications).getNotification(15211);
        // The notification uses the channel the worker created.
        assertEquals(notifications.getNotificationChannels().get(0).getId(), notification.getChannelId());
        assertEquals(app.getString(R.string.push_msg_new_wallpaper), shadowOf(notification).getContentText());
        assertTrue(Util.hasShownPeriodicNotification(app));

        // Cancelling removes only the visible notification. The stored shown flag stays set, so
        // the next hour-10 run must not post again.
        notifications.cancel(15211);
        runAt(10);
        assertNull(shadowOf(notifications).getNotification(15211));

        // A run outside hour 10 clears the flag, like a new day. The next hour-10 run reminds
        // again and reuses the one channel instead of adding a second.
        runAt(11);
        assertFalse(Util.hasShownPeriodicNotification(app));
        runAt(10);
        assertEquals(1, notifications.getNotificationChannels().size());
        assertEquals(app.getString(R.string.push_msg_new_wallpaper), shadowOf(shadowOf(notifications).getNotification(15211)).getContentText());
    }

    @Test
    public void tickedDrawerRowChangesTheWallpaperInTheDailyRun() throws Exception {
        MainActivity activity = startLoaded(1);
        ListView drawer = activity.findViewById(R.id.start_drawer);
        // Row 4 of the drawer adapter is a CheckBox. Ticking it must store the everyday auto-set
        // option.
        CheckBox autoSet = (CheckBox) drawer.getAdapter().getView(4, null, drawer);
        click(autoSet);
        assertTrue(Option.isAutoSetWallpaerEveryday(app));
        // Drops the activities started so far, so that getNextStartedActivity below sees only what
        // the worker starts.
        shadowOf(app).clearNextStartedActivities();

        runAt(10);
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangeWallpaperActivity.class.getName(), change.getComponent().getClassName());
        // The worker starts an activity from the application context. Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((change.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A fresh view for row 4 is clicked again to untick the option.
        click(drawer.getAdapter().getView(4, null, drawer));
        assertFalse(Option.isAutoSetWallpaerEveryday(app));
        // The hour-11 run first clears the day's flag, so the hour-10 run after it would act if
        // the option were still set. Nothing is started.
        runAt(11);
        runAt(10);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
