/*
 * Robolectric tests of the order tab and the student detail screen. Most tests set AppConfig or
 * book rows before Host.launch, so the tab is built from that prepared state. They then tap or
 * long-press slot rows and check the database through queryOrderHistoryFromToday. Dialogs are
 * picked up with ShadowDialog.getLatestDialog, and Screen.tap or Host.settle runs queued work
 * before each assert.
 */
package xyz.allato.ttxc.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import xyz.allato.ttxc.MainActivity;
import xyz.allato.ttxc.R;
import xyz.allato.ttxc.Screen;
import xyz.allato.ttxc.StudentDetailActivity;
import xyz.allato.ttxc.broadcast.ServiceReciver;
import xyz.allato.ttxc.db.StudentDBManager;
import xyz.allato.ttxc.start.Host;
import xyz.allato.ttxc.stubs.PhoneProvider;
import xyz.allato.ttxc.util.AppConfig;
import xyz.allato.ttxc.util.CalendarUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTabTest {

    /**
     * AppConfig gets the application context first, because nothing has been launched yet. All
     * three values share one commit.
     */
    private static void setHours(int start, int end, int days) {
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        AppConfig.putInt(AppConfig.ORDER_START_TIME, start);
        AppConfig.putInt(AppConfig.ORDER_END_TIME, end);
        AppConfig.putInt(AppConfig.SHOW_DAYS, days);
        AppConfig.commit();
    }

    private static int ordersFromToday(MainActivity activity) {
        // Reads the count straight from the database, independent of what the rows show.
        return new StudentDBManager(activity).queryOrderHistoryFromToday().getCount();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsOneTabPerDayAndARowPerHourWithBookings() {
        // Five days give five day tabs. Hours 11 to 14 give four rows, and Ann's booking falls on
        // 13:00.
        setHours(11, 14, 5);
        Screen.book(RuntimeEnvironment.getApplication(), "Ann", "555", 0, 13);
        MainActivity activity = Host.launch();

        ViewGroup tabs = Screen.dayTabs(activity);
        assertEquals(5, tabs.getChildCount());
        CalendarUtil calendar = CalendarUtil.getInstace(activity);
        // Tab index 2 is expected to carry the fixed third_day label, while tab index 4 shows the
        // short date of four days ahead.
        assertEquals(activity.getString(R.string.third_day), ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(calendar.getShortTime(calendar.getMillis(4, 0)), ((TextView) tabs.getChildAt(4)).getText().toString());

        ViewGroup lines = (ViewGroup) activity.findViewById(R.id.order_content_panel_linearlayout);
        // Hours 11 to 14 lay out as: AM header, 11, 12, PM header, 13, 14. That is six children,
        // with the PM header at index 3.
        assertEquals(6, lines.getChildCount());
        assertEquals(activity.getString(R.string.am_of_day), Screen.text(lines.getChildAt(0), R.id.order_content_item_split_view));
        assertEquals(activity.getString(R.string.pm_of_day), Screen.text(lines.getChildAt(3), R.id.order_content_item_split_view));
        List<View> rows = Screen.rows(activity);
        assertEquals(4, rows.size());
        ImageView time = (ImageView) rows.get(2).findViewById(R.id.view_order_content_item_time_selected);
        // Among rows 11, 12, 13 and 14, index 2 is 13:00, which is drawn in twelve-hour form as
        // "1:00".
        assertEquals("1:00", ((TextDrawable) time.getDrawable()).getText());
        Bitmap image = Bitmap.createBitmap(time.getWidth(), time.getHeight(), Bitmap.Config.ARGB_8888);
        time.draw(new Canvas(image));
        // Samples the pixel halfway across and a quarter of the way down, expecting light_red for
        // a booked hour.
        assertEquals(activity.getResources().getColor(R.color.light_red),
                image.getPixel(image.getWidth() / 2, image.getHeight() / 4));
        assertEquals("Ann", Screen.text(rows.get(2), R.id.view_order_content_item_name));
        assertEquals("555", Screen.text(rows.get(2), R.id.view_order_content_item_phone));
        // Row 1 is 12:00, which is unbooked, so its name is empty.
        assertEquals("", Screen.text(rows.get(1), R.id.view_order_content_item_name));
        assertTrue(Screen.text(activity.getWindow().getDecorView(), R.id.order_content_date)
                .endsWith(calendar.getWeekDay(calendar.getMillis(0, 0))));
    }

    @Test
    public void tappingAnEmptyRowBooksAPersonFromTheRecentCalls() {
        MainActivity activity = Host.launch();
        // The calls are added after launch but before the service starts. Ann calls twice, and the
        // dialog is expected to show one entry per number, with Ann's latest outgoing call at now
        // first.
        long now = System.currentTimeMillis();
        PhoneProvider.addCall(activity, "Ann", "555", now - 2000, CallLog.Calls.INCOMING_TYPE);
        PhoneProvider.addCall(activity, "Bob", "666", now - 1000, CallLog.Calls.MISSED_TYPE);
        PhoneProvider.addCall(activity, "Ann", "555", now, CallLog.Calls.OUTGOING_TYPE);
        Host.startService(activity);
        View row = Screen.rows(activity).get(0);

        Screen.tap(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_recent_call_list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", Screen.text(first, R.id.dialog_recent_call_item_name));
        assertEquals("555", Screen.text(first, R.id.dialog_recent_call_item_phone));
        assertEquals(CalendarUtil.getInstace(activity).getShortTime(now), Screen.text(first, R.id.dialog_recent_call_item_call_time));
        ImageView type = (ImageView) first.findViewById(R.id.dialog_recent_call_item_type_img);
        assertEquals(R.mipmap.ic_out_going_call, shadowOf(type.getDrawable()).getCreatedFromResId());
        Screen.tap(dialog.findViewById(R.id.dialog_cancel_button));
        assertFalse(dialog.isShowing());
        // Cancelling the dialog must not book anything.
        assertEquals(0, ordersFromToday(activity));

        Screen.tap(row);
        dialog = ShadowDialog.getLatestDialog();
        list = (ListView) dialog.findViewById(R.id.dialog_recent_call_list_view);
        // Clears earlier broadcasts so that index 0 below is the one sent by this booking.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        // Position 1 is Bob, the second entry of the two.
        list.performItemClick(null, 1, 0);
        Host.settle();

        assertFalse(dialog.isShowing());
        assertEquals("Bob", Screen.text(row, R.id.view_order_content_item_name));
        assertEquals("666", Screen.text(row, R.id.view_order_content_item_phone));
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_order_content_item_detail_img).getVisibility());
        assertEquals(1, ordersFromToday(activity));
        // Booking is expected to broadcast ORDER_HSITORY_CHANGE before anything else.
        assertEquals(ServiceReciver.ORDER_HSITORY_CHANGE,
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void longPressingABookedRowCallsOrDeletes() {
        Screen.book(RuntimeEnvironment.getApplication(), "Ann", "555", 0, 9);
        MainActivity activity = Host.launch();
        View row = Screen.rows(activity).get(0);

        // A long press on a booked row opens a dialog; its call entry starts ACTION_DIAL with the
        // booked phone.
        row.performLongClick();
        Screen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_order_call_person));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getDataString());

        row.performLongClick();
        // Deleting removes the database row, clears the row's name and hides its detail icon.
        Screen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_order_delete));
        assertEquals(0, ordersFromToday(activity));
        assertEquals("", Screen.text(row, R.id.view_order_content_item_name));
        assertEquals(View.GONE, row.findViewById(R.id.view_order_content_item_detail_img).getVisibility());
    }

    @Test
    public void deletingTwoBookingsBeforeEitherReloadEndsEmptiesBoth() {
        Screen.book(RuntimeEnvironment.getApplication(), "Ann", "555", 0, 9);
        Screen.book(RuntimeEnvironment.getApplication(), "Bob", "666", 0, 10);
        MainActivity activity = Host.launch();
        List<View> rows = Screen.rows(activity);

        for (int i = 0; i < 2; i++) {
            // performClick is used instead of Screen.tap, so the second delete starts before the
            // first one's queued work runs. The single settle afterwards must still leave both
            // rows gone.
            rows.get(i).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_order_delete).performClick();
        }
        Host.settle();

        assertEquals(0, ordersFromToday(activity));
        assertEquals("", Screen.text(rows.get(1), R.id.view_order_content_item_name));
    }

    @Test
    public void detailIconOpensTheStudentWithPastBookings() {
        CalendarUtil calendar = CalendarUtil.getInstace(RuntimeEnvironment.getApplication());
        // Bookings from 8 days ago and from yesterday are past, and today's 9:00 is not. That
        // gives a history count of 2, with yesterday newest.
        Screen.book(RuntimeEnvironment.getApplication(), "Ann", "555", -8, 15);
        Screen.book(RuntimeEnvironment.getApplication(), "Ann", "555", -1, 10);
        Screen.book(RuntimeEnvironment.getApplication(), "Ann", "555", 0, 9);
        MainActivity activity = Host.launch();

        Screen.tap(Screen.rows(activity).get(0).findViewById(R.id.view_order_content_item_detail_img));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The shadow only records the intent, so the detail activity is built from it by hand.
        StudentDetailActivity detail = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();

        View root = detail.getWindow().getDecorView();
        assertEquals("Ann", Screen.text(root, R.id.student_detail_name));
        assertEquals("555", Screen.text(root, R.id.student_detail_phone));
        assertEquals("2", Screen.text(root, R.id.student_detail_order_history_times));
        ListView list = (ListView) detail.findViewById(R.id.student_detail_order_history_list);
        View newest = list.getAdapter().getView(0, null, list);
        long yesterday = calendar.getMillis(-1, 10);
        assertEquals(calendar.getOrderHistoryFormateTime(yesterday), Screen.text(newest, R.id.student_detail_list_item_date));
        // Yesterday's booking at 10:00 is in the morning, hence am_of_day.
        assertEquals(detail.getString(R.string.am_of_day), Screen.text(newest, R.id.student_detail_list_item_am_pm));
        assertEquals(calendar.getWeekDay(yesterday), Screen.text(newest, R.id.student_detail_list_item_week));

        Screen.tap(detail, R.id.student_detail_call);
        assertEquals("tel:555", shadowOf(detail).getNextStartedActivity().getDataString());
        // Deleting from the detail screen finishes it and removes today's booking.
        Screen.tap(detail, R.id.student_detail_delete_order);
        assertTrue(detail.isFinishing());
        assertEquals(0, ordersFromToday(activity));
    }

    @Test
    public void aStudentWithoutPastBookingsShowsANoRecordRowAndBackSlidesOut() {
        // Started directly from extras with no bookings behind them, so the history is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentDetailActivity.class)
                .putExtra("name", "Bob").putExtra("phone", "666").putExtra("row_id", 1L);
        StudentDetailActivity detail = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();

        assertEquals("0", Screen.text(detail.getWindow().getDecorView(), R.id.student_detail_order_history_times));
        ListView list = (ListView) detail.findViewById(R.id.student_detail_order_history_list);
        // An empty history still shows one row, with no_order_record in its date field.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(detail.getString(R.string.no_order_record),
                Screen.text(list.getAdapter().getView(0, null, list), R.id.student_detail_list_item_date));

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // Back must finish the screen with the slide-out-to-right exit animation.
        assertEquals(R.anim.activity_out_to_right, shadowOf(detail).getPendingTransitionExitAnimationResourceId());
    }
}
