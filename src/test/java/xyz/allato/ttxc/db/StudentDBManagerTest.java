/*
 * Tests StudentDBManager against the app database, using bookings made with Screen.book. Expected
 * times come from the same CalendarUtil, so map keys and history lists compare exactly.
 */
package xyz.allato.ttxc.db;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import xyz.allato.ttxc.Screen;
import xyz.allato.ttxc.util.CalendarUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudentDBManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CalendarUtil calendar = CalendarUtil.getInstace(context);

    @Test
    public void addOrderRefusesATakenHourAndReusesTheStudentOfAKnownPhone() {
        assertTrue(Screen.book(context, "Ann", "555", 0, 9) > 0);
        // Same day and hour as Ann's booking, so addOrder returns -1 whatever the name or phone.
        assertEquals(-1, Screen.book(context, "Bob", "666", 0, 9));
        // Phone 555 is already known, so its student row is reused. That leaves one account, and
        // both bookings report the first name Ann rather than Annie.
        assertTrue(Screen.book(context, "Annie", "555", 0, 10) > 0);

        StudentDBManager db = new StudentDBManager(context);
        assertEquals(1, db.queryStudentAccountByPhone("555").getCount());
        Map<Long, OrderModule> orders = new HashMap<>();
        // Fills the map keyed by booked time.
        db.getOrderHistoryFromToday(orders);
        assertEquals(2, orders.size());
        assertEquals("Ann", orders.get(calendar.getMillis(0, 9)).getName());
        assertEquals("Ann", orders.get(calendar.getMillis(0, 10)).getName());
    }

    @Test
    public void historyHoldsOnlyThePhonesBookingsBeforeTodayNewestFirst() {
        Screen.book(context, "Ann", "555", -3, 10);
        Screen.book(context, "Ann", "555", -1, 15);
        Screen.book(context, "Bob", "666", -2, 9);
        // Day 0 at hour 0 is the start of today, so it is left out of the history just like
        // tomorrow's booking and Bob's phone. Only yesterday's and the earlier booking remain,
        // newest first.
        Screen.book(context, "Ann", "555", 0, 0);
        Screen.book(context, "Ann", "555", 1, 9);

        assertEquals(Arrays.asList(calendar.getMillis(-1, 15), calendar.getMillis(-3, 10)),
                new StudentDBManager(context).getOrderHistoryTimeByPhoneBeforeToday("555"));
    }
}
