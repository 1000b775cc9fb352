// Stand-in for the phone's call-log and contacts providers, which Robolectric lacks (see README).
package xyz.allato.ttxc.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's call-log and contacts providers, which Robolectric lacks. Each
 * registered authority gets its own instance, holding its rows in an in-memory SQLite database
 * with one table per last path segment: "calls" (content://call_log/calls) and "phones"
 * (content://com.android.contacts/data/phones). Queries run over those rows as given, and an
 * insert notifies its observers.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers both stand-ins, as the system does at boot. */
    public static void install() {
        for (String authority : new String[]{CallLog.AUTHORITY, ContactsContract.AUTHORITY}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(PhoneProvider.class).create(info);
        }
    }

    public static void addCall(Context context, String name, String number, long date, int type) {
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.CACHED_NAME, name);
        cv.put(CallLog.Calls.NUMBER, number);
        cv.put(CallLog.Calls.DATE, date);
        cv.put(CallLog.Calls.TYPE, type);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
    }

    public static void addContact(Context context, String name, String number) {
        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cv);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getLastPathSegment(), null, values);
        // A new phone row changes its contact, so contacts observers hear of it.
        Uri changed = ContactsContract.AUTHORITY.equals(uri.getAuthority()) ? ContactsContract.Contacts.CONTENT_URI : uri;
        getContext().getContentResolver().notifyChange(changed, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
