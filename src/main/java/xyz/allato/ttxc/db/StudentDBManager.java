/*
 * Wraps one writable handle to the student database and turns orders and accounts into inserts,
 * queries and deletes. When an order comes in, its phone number finds or creates an account, and
 * the order is stored only if no order already has the same order_time. Reads come either from the
 * tables or from the join view. The view is split at a "today" cutoff from CalendarUtil into
 * earlier orders for one phone and all orders from the cutoff on. Every method shares the handle
 * opened in the constructor. The two get... helpers close it when they finish, so each one has to
 * be the last call made on its manager.
 */
package xyz.allato.ttxc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import xyz.allato.ttxc.util.CalendarUtil;

//数据库处理类
public class StudentDBManager {

    private StudentDBHelper helper;
    /**
     * Opened once in the constructor and used by every method. After close() runs, any later call
     * on this manager throws, because the database is closed.
     */
    private SQLiteDatabase db;
    private Context context;
    /**
     * Table-qualified column names in "table.column" form, such as student_account._id.
     */
    String studentAccount_id = StudentDBHelper.TABLE_STUDENT_ACCOUNT +'.'+ StudentDBHelper.STUDENT_ACCOUNT_COLUMN_ID;
    String studentAccount_name = StudentDBHelper.TABLE_STUDENT_ACCOUNT+'.'+StudentDBHelper.STUDENT_ACCOUNT_COLUMN_NAME;
    String studentAccount_phone = StudentDBHelper.TABLE_STUDENT_ACCOUNT+'.'+StudentDBHelper.STUDENT_ACCOUNT_COLUMN_PHONE;

    String orderHistory_id = StudentDBHelper.TABLE_STUDENT_ORDER_HISTORY+'.'+ StudentDBHelper.ORDER_HISTORY_COLUMN__ID;
    String orderHistory_order_time = StudentDBHelper.TABLE_STUDENT_ORDER_HISTORY+'.'+StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME;
    String orderHistory_order_student_id = StudentDBHelper.TABLE_STUDENT_ORDER_HISTORY+'.'+StudentDBHelper.ORDER_HISTORY_COLUMN_STUDENT_ID;

    public StudentDBManager(Context context){
        this.context = context;
        helper = new StudentDBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Stores one account and returns its new _id, or -1 if the insert fails.
     */
    public long addStudentAccount(ContentValues cv){
        Long create_time = cv.getAsLong(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_CREATE_TIME),
                update_time = cv.getAsLong(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_UPDATE_TIME);
        // These checks test the raw value rather than the getAsLong result. A missing create_time
        // becomes the current time in milliseconds, and a missing update_time copies create_time,
        // so a new row starts with both times equal.
        if (cv.get(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_CREATE_TIME) == null) {
            create_time = Calendar.getInstance().getTimeInMillis();
        }
        if (cv.get(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_UPDATE_TIME) == null) {
            update_time = create_time;
        }
        // The times are written back into the caller's ContentValues, so the object passed in is
        // changed.
        cv.put(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_CREATE_TIME, create_time);
        cv.put(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_UPDATE_TIME, update_time);
        // Phone is the null-column hack, which lets an otherwise empty set of values still insert
        // a row.
        return db.insert(StudentDBHelper.TABLE_STUDENT_ACCOUNT, StudentDBHelper.STUDENT_ACCOUNT_COLUMN_PHONE, cv);
    }


    public Cursor queryStudentAccountAll(){
        return db.query(StudentDBHelper.TABLE_STUDENT_ACCOUNT,
                null, null, null, null, null, null);
    }
    /**
     * The phone is bound as the ? parameter, so it is compared as text without building it into
     * the SQL. If the query throws SQLiteException, the method returns null instead of a cursor.
     */
    public Cursor queryStudentAccountByPhone(String phone)  {
        Cursor cursor=null;
        try {
            cursor = db.query(StudentDBHelper.TABLE_STUDENT_ACCOUNT,
                    null, "?="+StudentDBHelper.STUDENT_ACCOUNT_COLUMN_PHONE, new String[]{phone}, null, null, null);
        }catch (SQLiteException e){}
        return cursor;
    }

    /**
     * Returns the new order's row _id, or -1 when the phone is null, when an order already exists
     * at the same order_time, or when the insert fails.
     */
    public long addOrder(OrderModule orderModule){
        long student_account_id;
        long order_record_row_id = -1;
        if(orderModule.getPhone()!=null){
            Cursor cursor = queryStudentAccountByPhone(orderModule.getPhone());
            // No account has this phone yet, so one is created from the order's name and phone,
            // and its new row id is used.
            if(!cursor.moveToFirst()){
                ContentValues cv = new ContentValues();
                cv.put(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_NAME, orderModule.getName());
                cv.put(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_PHONE, orderModule.getPhone());
                student_account_id = addStudentAccount(cv);
            }
            else{
                student_account_id = cursor.getLong(cursor.getColumnIndex(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_ID));
            }
            cursor.close();

            // An existing order at exactly this order_time, whatever its student, blocks the
            // insert. For example, a second order with the same order_time from a different phone
            // is refused, and -1 is returned.
            cursor = queryOrderHistoryByOrderTime(orderModule.getOrderTime());
            if(cursor.moveToFirst()){
                cursor.close();
            }else{
                cursor.close();
                ContentValues cv = new ContentValues();
                cv.put(StudentDBHelper.ORDER_HISTORY_COLUMN_STUDENT_ID,student_account_id);
                cv.put(StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME,orderModule.getOrderTime());
                long current_time = Calendar.getInstance().getTimeInMillis();
                cv.put(StudentDBHelper.ORDER_HISTORY_COLUMN_CREATE_TIME,current_time);
                order_record_row_id = db.insert(StudentDBHelper.TABLE_STUDENT_ORDER_HISTORY,StudentDBHelper.ORDER_HISTORY_COLUMN_STUDENT_ID,cv);
            }
        }
        return order_record_row_id;
    }


    public Cursor queryOrderHistoryByOrderTime(long order_time){
        return db.query(StudentDBHelper.TABLE_STUDENT_ORDER_HISTORY,
                null, "?="+StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME, new String[]{Long.toString(order_time)}, null, null, null);
    }

    /**
     * Logging each row's order_time and student_id leaves the returned cursor past its last row,
     * so the caller has to move it back before reading.
     */
    public Cursor queryOrderHistoryAll(){
        Cursor cursor = db.query(StudentDBHelper.TABLE_STUDENT_ORDER_HISTORY,
                null, null, null, null, null, null);
        while(cursor.moveToNext())   {
            Log.i("TTXC",
                    Long.toString(cursor.getLong(cursor.getColumnIndex(StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME))) +" " +
                    cursor.getString(cursor.getColumnIndex(StudentDBHelper.ORDER_HISTORY_COLUMN_STUDENT_ID)));
        }
        return cursor;
    }

    /**
     * Reads from the join view: rows whose order_time is below the today_00 cutoff and whose phone
     * matches, newest first. String.valueOf turns a null phone into the text "null".
     */
    public Cursor queryOrderHistoryByPhoneBeforeToday(String phone){
        long today_00 = CalendarUtil.getInstace(context).getMillis(CalendarUtil.TODAY, 0);
        String sql = "SELECT * FROM " + StudentDBHelper.VIEW_ORDER_RECORD +
                " WHERE " + StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME + "<" + today_00
                + " AND " + StudentDBHelper.STUDENT_ACCOUNT_COLUMN_PHONE + "=?"
        + " ORDER BY " + StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME + " DESC";
        return db.rawQuery(sql, new String[]{String.valueOf(phone)});
    }

    /**
     * Complement of the previous query: every view row, for every phone, whose order_time is at or
     * after the same cutoff. Returns null if the query throws SQLiteException.
     */
    public Cursor queryOrderHistoryFromToday(){
        Cursor cursor=null;
        long today_00 = CalendarUtil.getInstace(context).getMillis(CalendarUtil.TODAY, 0);
        try {
            String sql = "SELECT * FROM " + StudentDBHelper.VIEW_ORDER_RECORD
                    + " WHERE " + StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME + ">=" + today_00;
            cursor = db.rawQuery(sql, null);
        }catch (SQLiteException e){}
        return cursor;
    }


    /**
     * Returns the number of rows removed, which is 0 when no order has this _id.
     */
    public int deleteOrderHistoryByID(long row_id){
        return db.delete(StudentDBHelper.TABLE_STUDENT_ORDER_HISTORY, "?="+StudentDBHelper.ORDER_HISTORY_COLUMN__ID, new String[]{Long.toString(row_id)});
    }

    public void close(){
        db.close();
    }

    /**
     * Fills the caller's map keyed by order_time, so two rows with the same time keep only the one
     * read last. Afterwards the cursor and the shared database are both closed. If the query
     * returned null, nothing is added and the database stays open.
     */
    public void  getOrderHistoryFromToday(Map<Long, OrderModule> orderModuleMap)  {
        Cursor cursor = queryOrderHistoryFromToday();
        if(cursor!=null) {
            // 获取订单时间
            while (cursor.moveToNext()) {
                OrderModule orderModule = new OrderModule();
                orderModule.setOrder_id(cursor.getLong(cursor.getColumnIndex(StudentDBHelper.ORDER_HISTORY_COLUMN__ID)));
                orderModule.setOrderTime(cursor.getLong(cursor.getColumnIndex(StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME)));
                orderModule.setName(cursor.getString(cursor.getColumnIndex(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_NAME)));
                orderModule.setPhone(cursor.getString(cursor.getColumnIndex(StudentDBHelper.STUDENT_ACCOUNT_COLUMN_PHONE)));
                orderModuleMap.put(orderModule.getOrderTime(),orderModule);
            }
            cursor.close();
            close();
        }
    }

    /**
     * Returns order times in the query's newest-first order, then closes the cursor and the
     * database.
     */
    public List<Long> getOrderHistoryTimeByPhoneBeforeToday(String phone){
        List<Long> arrayList = new ArrayList<>();
        long order_time;
        Cursor cursor = queryOrderHistoryByPhoneBeforeToday(phone);
        while (cursor.moveToNext()) {
            order_time = cursor.getLong(cursor.getColumnIndex(StudentDBHelper.ORDER_HISTORY_COLUMN_ORDER_TIME));
            arrayList.add(order_time);
        }
        cursor.close();
        close();
        return arrayList;
    }
}
