/*
 * Shared test helpers. book writes a booking through StudentDBManager, and the remaining methods
 * read or click views on screen. Each tap calls Host.settle after the click, so work posted by the
 * click has run before the caller asserts.
 */
package xyz.allato.ttxc;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xyz.allato.ttxc.db.OrderModule;
import xyz.allato.ttxc.db.StudentDBManager;
import xyz.allato.ttxc.order.OrderContentItemView;
import xyz.allato.ttxc.start.Host;
import xyz.allato.ttxc.util.CalendarUtil;

/** Test helpers: bookings in the app's database, and reading and tapping what the screen shows. */
public class Screen {

    /**
     * day is an offset from today and hour is the hour of the day; both go to
     * CalendarUtil.getMillis, so day -1 with hour 15 means yesterday at 15:00. The id from
     * addOrder is returned as is, and the tests expect -1 when that hour is already taken.
     */
    public static long book(Context context, String name, String phone, int day, int hour) {
        OrderModule order = new OrderModule();
        order.setName(name);
        order.setPhone(phone);
        order.setOrderTime(CalendarUtil.getInstace(context).getMillis(day, hour));
        StudentDBManager db = new StudentDBManager(context);
        long id = db.addOrder(order);
        // Each booking opens and closes its own manager.
        db.close();
        return id;
    }

    /** The slot rows of the first day panel on screen, in order, without the AM/PM headers. */
    public static List<View> rows(Activity activity) {
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.order_content_panel_linearlayout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // equals is called on the constant tag, so a child whose tag is null is simply
            // skipped.
            if (OrderContentItemView.Tag.equals(panel.getChildAt(i).getTag())) {
                rows.add(panel.getChildAt(i));
            }
        }
        return rows;
    }

    /** The order tab's day tabs. */
    public static ViewGroup dayTabs(Activity activity) {
        // The tab strip keeps its tabs inside its first child.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String header(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.main_header_title);
    }

    public static int background(View root, int id) {
        // The cast only succeeds if the background is a plain ColorDrawable.
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }

    public static void tap(View view) {
        view.performClick();
        Host.settle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }
}
