/*
 * Robolectric tests of MainService, covering the ongoing notification's hour cells, the
 * notification toggle broadcast, the midnight alarm and the recent-call list in LoadData. Each
 * test launches MainActivity and starts the service with Host.startService. It then drives the
 * service with broadcasts, content changes or a direct onDestroy, settling before reading the
 * notification or the list.
 */
package xyz.allato.ttxc.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import xyz.allato.ttxc.MainActivity;
import xyz.allato.ttxc.R;
import xyz.allato.ttxc.Screen;
import xyz.allato.ttxc.broadcast.ServiceReciver;
import xyz.allato.ttxc.dialog.RecentCallDialog.RecentCallModule;
import xyz.allato.ttxc.start.Host;
import xyz.allato.ttxc.stubs.PhoneProvider;
import xyz.allato.ttxc.util.AppConfig;
import xyz.allato.ttxc.util.CalendarUtil;
import xyz.allato.ttxc.util.LoadData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private static View notificationView(MainActivity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the posted notification's RemoteViews into a real view so cell backgrounds can
        // be read. The notification is looked up by the id R.string.app_name.
        return shadowOf(manager).getNotification(R.string.app_name).contentView.apply(activity, null);
    }

    @Test
    public void bookedHoursArePaintedGreyAndFreeOnesMainColour() {
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        AppConfig.putInt(AppConfig.ORDER_START_TIME, 8);
        AppConfig.commit();
        MainActivity activity = Host.launch();
        Host.startService(activity);
        int main = activity.getResources().getColor(R.color.main_color);
        int grey = activity.getResources().getColor(R.color.grey_transperat);

        Screen.book(activity, "Ann", "555", 0, 9);
        Screen.book(activity, "Bob", "666", 1, 14);
        // The bookings go straight into the database, so this broadcast is what makes the service
        // read them again.
        activity.sendBroadcast(new Intent(ServiceReciver.ORDER_HSITORY_CHANGE));
        Host.settle();

        View view = notificationView(activity);
        // Today at 9 is booked and therefore grey, while 10 is free and therefore main colour.
        // Bob's booking at 14:00 tomorrow is expected on the cell named tomorrow_2.
        assertEquals(grey, Screen.background(view, R.id.notifi_today_9));
        assertEquals(main, Screen.background(view, R.id.notifi_today_10));
        assertEquals(grey, Screen.background(view, R.id.notifi_tomorrow_2));
        assertEquals(main, Screen.background(view, R.id.notifi_tomorrow_9));
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
        // Masks the flags so only FLAG_ONGOING_EVENT is compared.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void hidingANotificationThatWasOffAtStartIsQuietAndDestroyStopsObserving() {
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        // The notification is off before launch, so the service starts without posting one.
        AppConfig.putBoolean(AppConfig.SHOW_NOTIFICATION, false);
        AppConfig.commit();
        MainActivity activity = Host.launch();
        MainService service = Host.startService(activity);

        activity.sendBroadcast(new Intent(ServiceReciver.CANCEL_NOTIFICATION)
                .putExtra(ServiceReciver.EXTRA_CONTROL_NOTIFICATION, false));
        Host.settle();
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // onDestroy is called directly and must unregister the call-log content observer.
        service.onDestroy();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
    }

    @Test
    public void theDailyAlarmAtMidnightRefreshesTheNotification() {
        MainActivity activity = Host.launch();
        Host.startService(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();

        assertEquals(AlarmManager.RTC, alarm.getType());
        // The first trigger is tomorrow at hour 0, the coming midnight, and it repeats every 24 ×
        // 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(CalendarUtil.getInstace(activity).getMillis(1, 0), alarm.getTriggerAtMs());
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());

        Screen.book(activity, "Ann", "555", 0, 11);
        // Replays the alarm's saved intent as a broadcast, so today's 11:00 cell turns grey
        // without waiting for midnight.
        activity.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        Host.settle();
        assertEquals(activity.getResources().getColor(R.color.grey_transperat),
                Screen.background(notificationView(activity), R.id.notifi_today_11));
    }

    @Test
    public void theRecentCallListFollowsTheCallLogContactsAndOutgoingCalls() {
        MainActivity activity = Host.launch();
        long now = System.currentTimeMillis();
        // With null names the entries print as numbers. 555 calls twice and 666 once, so the list
        // holds one entry per number, ordered by latest call: 555 at now-1000 comes before 666 at
        // now-2000.
        PhoneProvider.addCall(activity, null, "555", now - 3000, CallLog.Calls.INCOMING_TYPE);
        PhoneProvider.addCall(activity, null, "666", now - 2000, CallLog.Calls.MISSED_TYPE);
        PhoneProvider.addCall(activity, null, "555", now - 1000, CallLog.Calls.INCOMING_TYPE);
        Host.startService(activity);
        List<RecentCallModule> list = LoadData.recentCallModuleList;
        assertEquals("[555, 666]", list.toString());

        // The same list object is read again after settling, so the service must update
        // LoadData.recentCallModuleList in place for the contact name to appear here.
        PhoneProvider.addContact(activity, "Ann", "555");
        Host.settle();
        assertEquals("Ann", list.get(0).getName());

        // A new call at now is expected at the front.
        PhoneProvider.addCall(activity, null, "777", now, CallLog.Calls.MISSED_TYPE);
        Host.settle();
        assertEquals("[777, 555, 666]", list.toString());

        // The outgoing-call broadcast alone, with no call-log row, moves 666 to the front and
        // marks it OUTGOING_TYPE.
        activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "666"));
        Host.settle();
        assertEquals("[666, 777, 555]", list.toString());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, list.get(0).getType());
    }
}
