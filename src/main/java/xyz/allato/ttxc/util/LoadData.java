/*
 * Keeps one static cache of recent calls shared by every method. The cache is filled from the call
 * log, or rebuilt with a just-dialled number first, and missing contact names can be filled in
 * afterwards.
 */
package xyz.allato.ttxc.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import xyz.allato.ttxc.dialog.RecentCallDialog.RecentCallModule;

public class LoadData {

    public static List<RecentCallModule> recentCallModuleList = new ArrayList<>();

    private LoadData() {
    }

    public static void initRecentCallList(Context _context) {
        recentCallModuleList.clear();
        List<RecentCallModule> list = RecentCallUtil.getRecentCallList(_context);
        recentCallModuleList.addAll(list);
    }

    public static void preInsertCallLog(Context _context, String phone, int type) {
        // The entry carries the contact name, or null when no contact matches. The time is now, so
        // getShortTime renders it as a clock time.
        RecentCallModule recentCallModule = RecentCallUtil.findNameByPhone(_context, phone);
        recentCallModule.setType(type);
        recentCallModule.setPhone(phone);
        recentCallModule.setFormatTime(CalendarUtil.getInstace(_context).getShortTime(Calendar.getInstance().getTimeInMillis()));
        recentCallModuleList.add(recentCallModule);
    }

    public static void refreshRecentCallList(Context _context, String phone, int type) {
        recentCallModuleList.clear();

        // An empty phone adds no leading entry. phone must not be null, since equals is called on
        // it.
        if(!phone.equals("")){
            preInsertCallLog(_context, phone, type);
        }

        List<RecentCallModule> list = RecentCallUtil.getRecentCallList(_context);

        // If the log already holds an entry equal to the pre-inserted one, its first copy is
        // removed, so the number appears once, at the head.
        if (!list.isEmpty() && !recentCallModuleList.isEmpty() && list.contains(recentCallModuleList.get(0))) {
            list.remove(recentCallModuleList.get(0));
        }

        recentCallModuleList.addAll(list);

    }

    public static void findName(Context _context) {
        // USE cache recent call
        for (int i = 0; i < recentCallModuleList.size(); i++) {
            RecentCallModule recentCallModule = recentCallModuleList.get(i);
            // Only nameless entries are looked up. A number with no matching contact stays null
            // and is queried again on every call.
            if (recentCallModule.getName() == null) {
                recentCallModule.setName(RecentCallUtil.findNameByPhone(_context, recentCallModule.getPhone()).getName());
            }
        }
    }

}
