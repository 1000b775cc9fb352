/*
 * Reads the call log and contacts through the ContentResolver into RecentCallModule objects.
 * findNameByPhone matches a number to a contact name. getRecentCallList turns each call-log row
 * into an entry, with its time formatted by CalendarUtil, and skips repeats.
 */
package xyz.allato.ttxc.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import xyz.allato.ttxc.dialog.RecentCallDialog.RecentCallModule;

public class RecentCallUtil {

    private RecentCallUtil() {

    }

    /**
     * Always returns a new module. Name and phone are set only when a contact's stored number
     * equals phone, and only the first match is used.
     */
    public static RecentCallModule findNameByPhone(Context _context, String phone) {

        RecentCallModule recentCallModule = new RecentCallModule();

        if (phone == null || phone.equals("")) {
            return recentCallModule;
        }

        ContentResolver cr = _context.getContentResolver();

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
        String[] selectionArgs = new String[]{phone};
        // The selection compares the stored number as text, so the same number written in another
        // format does not match.
        Cursor cr_contact = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cr_contact.moveToFirst()) {
            int nameFieldColumnIndex = cr_contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String name = cr_contact.getString(nameFieldColumnIndex);
            recentCallModule.setName(name);
            recentCallModule.setPhone(phone);

        }

        cr_contact.close();

        return recentCallModule;

    }

    public static List<RecentCallModule> getRecentCallList(Context _context) {

        List<RecentCallModule> list = new ArrayList<>();
        ContentResolver cr = _context.getContentResolver();

        String[] projection = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE};

        // DEFAULT_SORT_ORDER lists the newest call first.
        Cursor cr_call_log = cr.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        while (cr_call_log.moveToNext()) {

            RecentCallModule recentCallModule = new RecentCallModule();
            recentCallModule.setPhone(cr_call_log.getString(cr_call_log.getColumnIndex(CallLog.Calls.NUMBER)));
            recentCallModule.setType(cr_call_log.getInt(cr_call_log.getColumnIndex(CallLog.Calls.TYPE)));
            // CACHED_NAME can be null when the call log holds no name for the number.
            recentCallModule.setName(cr_call_log.getString(cr_call_log.getColumnIndex(CallLog.Calls.CACHED_NAME)));
            long timeMillis = cr_call_log.getLong(cr_call_log.getColumnIndex(CallLog.Calls.DATE));
            recentCallModule.setFormatTime(CalendarUtil.getInstace(_context).getShortTime(timeMillis));

            // skip entries already in the list
            if (list.isEmpty() || !list.contains(recentCallModule)) {
                list.add(recentCallModule);
            }
        }

        cr_call_log.close();

        return list;

    }
}
