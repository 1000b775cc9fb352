/*
 * Holds the app's settings in the private preferences file named "settings" through static state.
 * setContext opens the file and one shared editor; putInt and putBoolean stage values on that
 * editor, and commit writes them. Each getter reads its key or falls back to a default: start hour
 * 9, end hour 18, 2 days, notification on.
 */
package xyz.allato.ttxc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

    public static final String ORDER_START_TIME = "ORDER_START_TIME";
    public static final String ORDER_END_TIME = "ORDER_END_TIME";
    public static final String SHOW_DAYS = "SHOW_DAYS";
    public static final String SHOW_NOTIFICATION = "SHOW_NOTIFICATION";

    private static final int DEF_ORDER_START_TIME = 9;
    private static final int DEF_ORDER_END_TIME = 18;

    private static final int DEF_SHOW_DAYS = 2;

    private static final boolean DEF_SHOW_NOTIFICATION = true;


    private static SharedPreferences sharedPreferences;

    private static SharedPreferences.Editor editor;

    private static Context context;

    /**
     * Has to run before every other method, since they all use the fields set here. A second call
     * swaps in a new editor, which loses values staged on the old one but not yet committed.
     */
    public static void setContext(Context _context) {
        context = _context;
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static void putInt(String key, int val) {
        editor.putInt(key, val);
    }

    public static void putBoolean(String key, boolean flag) {
        editor.putBoolean(key, flag);
    }

    /**
     * Writes everything staged since the last commit, synchronously on the calling thread.
     */
    public static void commit() {
        editor.commit();
    }

    public static int getOderStartTime() {
        return sharedPreferences.getInt(ORDER_START_TIME, DEF_ORDER_START_TIME);
    }

    public static int getOderEndTime() {
        return sharedPreferences.getInt(ORDER_END_TIME, DEF_ORDER_END_TIME);
    }

    public static int getShowDays() {
        return sharedPreferences.getInt(SHOW_DAYS, DEF_SHOW_DAYS);
    }

    public static boolean getShowNotification() {
        return sharedPreferences.getBoolean(SHOW_NOTIFICATION, DEF_SHOW_NOTIFICATION);
    }

}
