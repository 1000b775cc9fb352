/*
 * Runs the whole app under Robolectric and prints what its screen and notifications show. Data
 * goes in after MainActivity opens and before the service is created, and Host settles the app's
 * threads and main looper after each of those steps.
 */
package xyz.allato.ttxc.start;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.allato.ttxc.MainActivity;
import xyz.allato.ttxc.R;
import xyz.allato.ttxc.stubs.PhoneProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: fills the stand-in call log and contacts, opens the app, starts its service and
 * prints what the screen shows. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Host.launch();
        long now = System.currentTimeMillis();
        // The contact's number matches the first call, which has no cached name; the second call
        // carries its own name, and the third has neither.
        PhoneProvider.addContact(activity, "张伟", "13800000001");
        // Call dates are one hour, two hours and one day before now: 3600000, 7200000 and 86400000
        // milliseconds.
        PhoneProvider.addCall(activity, null, "13800000001", now - 3600000, CallLog.Calls.INCOMING_TYPE);
        PhoneProvider.addCall(activity, "李娜", "13900000002", now - 7200000, CallLog.Calls.MISSED_TYPE);
        PhoneProvider.addCall(activity, null, "13700000003", now - 86400000, CallLog.Calls.OUTGOING_TYPE);
        // Takes the service intent that the activity started earlier, so launch must come first.
        Host.startService(activity);

        System.out.println("header: " + text(activity.findViewById(R.id.main_header_title)));
        // The tab strip's first child holds one view per day tab, and text() casts each of them to
        // TextView.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder("day tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(" [").append(text(tabs.getChildAt(i))).append(']');
        }
        System.out.println(titles);
        System.out.println("date: " + text(activity.findViewById(R.id.order_content_date)));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.order_content_panel_linearlayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            ImageView time = (ImageView) row.findViewById(R.id.view_order_content_item_time_unselected);
            // A row without the time image is a split heading; any other row's time image holds a
            // round drawable, whose text is printed next to the name and number.
            if (time == null) {
                System.out.println("-- " + text(row.findViewById(R.id.order_content_item_split_view)));
            } else {
                System.out.println(((TextDrawable) time.getDrawable()).getText() + "  "
                        + text(row.findViewById(R.id.view_order_content_item_name)) + "  "
                        + text(row.findViewById(R.id.view_order_content_item_phone)));
            }
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notification posted: " + !shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Throws ClassCastException for a view that is not a TextView.
     */
    private static CharSequence text(View view) {
        return ((TextView) view).getText();
    }
}
