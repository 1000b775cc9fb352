/*
 * Robolectric tests of the settings tab. Each test opens the tab from MainActivity and drives the
 * hours dialog, the days dialog or the notification checkbox. It then checks AppConfig and the
 * labels, and that the order tab or the service notification follows the change.
 */
package xyz.allato.ttxc.setting;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import xyz.allato.ttxc.MainActivity;
import xyz.allato.ttxc.R;
import xyz.allato.ttxc.Screen;
import xyz.allato.ttxc.dialog.OrderTimeRangeSettingDialog;
import xyz.allato.ttxc.start.Host;
import xyz.allato.ttxc.stubs.PhoneProvider;
import xyz.allato.ttxc.util.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Screen.tap settles after switching tabs, so the settings fragment's views exist before the
     * caller looks them up.
     */
    private static MainActivity openSettings() {
        MainActivity activity = Host.launch();
        Screen.tap(activity, R.id.main_menu_settings);
        return activity;
    }

    @Test
    public void hoursAreStoredAndTheOrderTabShowsThem() {
        MainActivity activity = openSettings();

        Screen.tap(activity, R.id.setting_order_time_range);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.dialog_settings_order_time_start)).setValue(13);
        ((NumberPicker) dialog.findViewById(R.id.dialog_settings_order_time_end)).setValue(16);
        // Confirming runs SettingFragment's callback, which stores both hours and commits them.
        Screen.tap(dialog.findViewById(R.id.dialog_common_comfirm));

        assertFalse(dialog.isShowing());
        assertEquals(13, AppConfig.getOderStartTime());
        assertEquals(16, AppConfig.getOderEndTime());
        assertEquals("13:00 - 16:00", Screen.text(activity.getWindow().getDecorView(), R.id.setting_order_time_range_value));
        Screen.tap(activity, R.id.main_menu_order);
        // Hours 13 to 16 give four rows (13, 14, 15 and 16), all in the afternoon. So the panel
        // has a single PM header and five children.
        assertEquals(4, Screen.rows(activity).size());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.order_content_panel_linearlayout)).getChildCount());
    }

    @Test
    public void widerHoursOnTheOrderTabSurviveLeavingAndReturningToTheApp() {
        // Builds the activity through its own controller, instead of Host.launch, so the test can
        // drive the lifecycle. PhoneProvider.install is therefore called here first.
        PhoneProvider.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.settle();
        Screen.tap(activity, R.id.main_menu_settings);
        // Writes AppConfig directly instead of going through the dialog, then returns to the order
        // tab.
        AppConfig.putInt(AppConfig.ORDER_START_TIME, 7);
        AppConfig.putInt(AppConfig.ORDER_END_TIME, 21);
        AppConfig.commit();
        Screen.tap(activity, R.id.main_menu_order);

        // After leaving and returning, hours 7 to 21 must give 21 - 7 + 1 = 15 rows.
        controller.pause().stop().restart().start().resume();
        Host.settle();

        assertEquals(15, Screen.rows(activity).size());
    }

    @Test
    public void movingTheStartHourRaisesTheEndMinimum() {
        MainActivity activity = openSettings();
        Screen.tap(activity, R.id.setting_order_time_range);
        OrderTimeRangeSettingDialog dialog = (OrderTimeRangeSettingDialog) ShadowDialog.getLatestDialog();
        NumberPicker start = (NumberPicker) dialog.findViewById(R.id.dialog_settings_order_time_start);
        NumberPicker end = (NumberPicker) dialog.findViewById(R.id.dialog_settings_order_time_end);
        // Before any change, the end picker's minimum is expected to be 10.
        assertEquals(10, end.getMinValue());

        start.setValue(20);
        // NumberPicker.setValue does not notify the listener, so onValueChange is called by hand
        // with an old value of 9 and a new value of 20.
        dialog.onValueChange(start, 9, 20);

        // The end minimum follows the new start, and the end value is raised to meet it.
        assertEquals(20, end.getMinValue());
        assertEquals(20, end.getValue());
    }

    @Test
    public void daysAreStoredAndTheOrderTabShowsThatManyTabs() {
        MainActivity activity = openSettings();

        Screen.tap(activity, R.id.setting_order_days);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.dialog_settings_order_day_seekbar);
        // The seek bar starts at 0 while 2 days are stored, and its maximum is expected to map to
        // 7 days.
        assertEquals(0, seekBar.getProgress());
        seekBar.setProgress(seekBar.getMax());
        Screen.tap(dialog.findViewById(R.id.dialog_common_comfirm));

        assertEquals(7, AppConfig.getShowDays());
        assertEquals("7", Screen.text(activity.getWindow().getDecorView(), R.id.setting_order_days_value));
        Screen.tap(activity, R.id.main_menu_order);
        assertEquals(7, Screen.dayTabs(activity).getChildCount());
    }

    @Test
    public void theToggleCancelsAndRepostsTheServiceNotification() {
        MainActivity activity = openSettings();
        Host.startService(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the flag on, starting the service posts exactly one notification.
        assertEquals(1, shadowOf(manager).size());

        // Each tap flips the checkbox and broadcasts the new flag: the first tap is expected to
        // cancel the notification and the second to post it again.
        Screen.tap(activity, R.id.setting_notification);
        assertFalse(AppConfig.getShowNotification());
        assertEquals(0, shadowOf(manager).size());

        Screen.tap(activity, R.id.setting_notification);
        assertTrue(AppConfig.getShowNotification());
        assertEquals(1, shadowOf(manager).size());
    }
}
