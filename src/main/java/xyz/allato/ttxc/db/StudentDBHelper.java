/*
 * Creates and upgrades the SQLite database "student.db", which holds student accounts, their order
 * history and a view that joins the two. The public name constants are shared with
 * StudentDBManager, which builds every query from them. SQLiteOpenHelper calls onCreate when no
 * schema exists yet, and calls onUpgrade when DATABASE_VERSION is raised above the version stored
 * in the file.
 */
package xyz.allato.ttxc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StudentDBHelper extends SQLiteOpenHelper {
    /**
     * Table, column and view names. StudentDBManager builds its SQL from these, so renaming one
     * here changes the statements on both sides at once.
     */
    public static final String TABLE_STUDENT_ACCOUNT="student_account";
    public static final String STUDENT_ACCOUNT_COLUMN_ID="_id";
    public static final String STUDENT_ACCOUNT_COLUMN_NAME="name";
    public static final String STUDENT_ACCOUNT_COLUMN_PHONE="phone";
    public static final String STUDENT_ACCOUNT_COLUMN_CREATE_TIME="create_time";
    public static final String STUDENT_ACCOUNT_COLUMN_UPDATE_TIME="update_time";
    public static final String TABLE_STUDENT_ORDER_HISTORY="student_order_history";
    public static final String ORDER_HISTORY_COLUMN__ID="_id";
    public static final String ORDER_HISTORY_COLUMN_STUDENT_ID="student_id";
    public static final String ORDER_HISTORY_COLUMN_ORDER_TIME="order_time";
    public static final String ORDER_HISTORY_COLUMN_CREATE_TIME="create_time";
    public static final String VIEW_ORDER_RECORD="view_order_record";

    private static final String DATABASE_NAME = "student.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and that
     * discards every stored row.
     */
    private static final int DATABASE_VERSION = 3;

    public StudentDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each statement uses IF NOT EXISTS, so this method can also run from onUpgrade right after
     * the drops without failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_STUDENT_ACCOUNT)
                .append("(").append(STUDENT_ACCOUNT_COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(STUDENT_ACCOUNT_COLUMN_NAME).append(" VARCHAR, ")
                .append(STUDENT_ACCOUNT_COLUMN_PHONE).append(" VARCHAR, ")
                .append(STUDENT_ACCOUNT_COLUMN_CREATE_TIME).append(" INTERGER, ")
                .append(STUDENT_ACCOUNT_COLUMN_UPDATE_TIME).append(" INTERGER")
                .append(")");
        db.execSQL(sql.toString());
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_STUDENT_ORDER_HISTORY)
                .append("(").append(ORDER_HISTORY_COLUMN__ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(ORDER_HISTORY_COLUMN_STUDENT_ID).append(" INTERGER, ")
                .append(ORDER_HISTORY_COLUMN_ORDER_TIME).append(" INTERGER, ")
                .append(ORDER_HISTORY_COLUMN_CREATE_TIME).append(" INTERGER")
                .append(")");
        db.execSQL(sql.toString());
        // The view exposes each order's _id and order_time together with the student's name and
        // phone. The INNER JOIN leaves out any order whose student_id matches no account _id.
        sql = new StringBuilder();
        sql.append("CREATE VIEW IF NOT EXISTS ")
                .append(VIEW_ORDER_RECORD)
                .append(" AS SELECT ")
                .append(TABLE_STUDENT_ORDER_HISTORY +'.' + ORDER_HISTORY_COLUMN__ID + ',')
                .append(TABLE_STUDENT_ACCOUNT +'.'+ STUDENT_ACCOUNT_COLUMN_NAME +',')
                .append(TABLE_STUDENT_ACCOUNT +'.'+ STUDENT_ACCOUNT_COLUMN_PHONE +',')
                .append(TABLE_STUDENT_ORDER_HISTORY +'.'+ ORDER_HISTORY_COLUMN_ORDER_TIME )
                .append(" FROM ")
                .append(TABLE_STUDENT_ORDER_HISTORY)
                .append(" INNER JOIN ")
                .append(TABLE_STUDENT_ACCOUNT)
                .append(" ON ")
                .append(TABLE_STUDENT_ORDER_HISTORY+'.'+ORDER_HISTORY_COLUMN_STUDENT_ID)
                .append("=" + TABLE_STUDENT_ACCOUNT+'.'+STUDENT_ACCOUNT_COLUMN_ID);
        db.execSQL(sql.toString());
    }

    /**
     * Both version numbers are ignored, so any upgrade drops both tables and the view, then
     * rebuilds them empty through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENT_ACCOUNT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENT_ORDER_HISTORY);
        db.execSQL("DROP VIEW IF EXISTS " + VIEW_ORDER_RECORD);
        onCreate(db);
    }
}
