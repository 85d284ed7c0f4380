/*
 * Stores notices in a local SQLite table and serves them back by facility. The helper opens a
 * writable database in its constructor and keeps it in mDb for every query, insert and delete, so
 * creation or upgrade runs when the helper is built. Notices are read newest first by time, and
 * ids are taken from the notice rather than generated. deleteOldNotices trims each facility down
 * to its highest-id rows.
 */
package biz.fenmelio.app.vbs.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import biz.fenmelio.app.vbs.model.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeDBOpenHelper extends SQLiteOpenHelper
{
    public static final String NOTIFICATION_ID_COLUMN = "_id";
    public static final String NOTIFICATION_MESSAGE_COLUMN = "message";
    public static final String NOTIFICATION_ICON_COLUMN = "icon";
    public static final String NOTIFICATION_FACILITY_COLUMN = "facility";
    public static final String NOTIFICATION_SUBJECT_COLUMN = "subject";
    public static final String NOTIFICATION_SUMMARY_COLUMN = "summary";
    public static final String NOTIFICATION_TIME_COLUMN = "time";

    /**
     * Opened once in the constructor and used by every method; the class never closes it.
     */
    private  SQLiteDatabase mDb;

    private static final String DB_CREATE =
        "create table Notifications ("
            + "_id integer primary key, "
            + "facility text, "
            + "message  text, "
            + "subject text, "
            + "summary text, "
            + "icon integer,"
            + "time integer );";

    private static final String DB_NAME = "vbs.db";
    /**
     * Raising this version makes onUpgrade drop and rebuild the table, losing every stored notice.
     */
    private static final int DB_VERSION = 6;
    private static final String DB_TABLE = "Notifications";

    public NoticeDBOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // Forces the database open now, which runs onCreate on first use or onUpgrade after a
        // version change.
        mDb = this.getWritableDatabase();
    }

    public NoticeDBOpenHelper(Context context){
        this(context,DB_NAME,null,DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated: the old table is dropped and recreated empty.
        db.execSQL("drop table if exists " + DB_TABLE);
        onCreate(db);
    }

    /**
     * Returns an open cursor that the caller must close, with rows ordered newest time first.
     */
    public Cursor getNoticesByTerminal(Iterable<String> facilities)
    {

        String[] allColumns = {
                NOTIFICATION_ID_COLUMN,
                NOTIFICATION_FACILITY_COLUMN,
                NOTIFICATION_MESSAGE_COLUMN,
                NOTIFICATION_SUBJECT_COLUMN,
                NOTIFICATION_SUMMARY_COLUMN,
                NOTIFICATION_ICON_COLUMN,
                NOTIFICATION_TIME_COLUMN
        };

        StringBuilder placeholders = new StringBuilder();
        List<String> whereArgList = new ArrayList<String>();
        // Builds one placeholder per facility. For facilities A and B, the clause becomes facility
        // in (?, ?) with arguments A and B, which keeps the values out of the SQL text.
        for(String facility : facilities){
            if(placeholders.length()!=0){
                placeholders.append(", ");
            }
            placeholders.append("?");
            whereArgList.add(String.valueOf(facility));
        }

        String whereClause=NOTIFICATION_FACILITY_COLUMN + " in ("+ placeholders.toString()+")";

        String [] whereArgs = whereArgList.toArray(new String[0]);
        String groupBy=null;
        String having=null;
        String orderBy = NOTIFICATION_TIME_COLUMN + " desc";
        Cursor cursor = mDb.query(DB_TABLE,
            allColumns,
            whereClause,
            whereArgs,
            groupBy,
            having,
            orderBy);

        return cursor;
    }


    public int getLastID()
    {
        return(getLastID(null));
    }

    /**
     * Returns the highest _id for the facility, or over all rows when facility is null, and 0 when
     * there are none.
     */
    public int getLastID(String facility){

        String[] allColumns = {
            NOTIFICATION_ID_COLUMN,
        };
        String whereClause = NOTIFICATION_FACILITY_COLUMN + " = ?";
        String [] whereArgs = new String[]{facility};
        if (facility == null){
            whereClause = null;
            whereArgs = null;
        }
        String groupBy=null;
        String having=null;
        String limit= "1";
        String orderBy = NOTIFICATION_ID_COLUMN + " desc";

        Cursor cursor = mDb.query(DB_TABLE,
            allColumns,
            whereClause,
            whereArgs,
            groupBy,
            having,
            orderBy,
            limit);

        int id_column_index = cursor.getColumnIndexOrThrow(NOTIFICATION_ID_COLUMN);

        int id;
        // A fresh cursor sits before the first row, so moveToNext reaches the single row the limit
        // allows.
        if (cursor.moveToNext()){
            id = cursor.getInt(id_column_index);
        }
        else{
            id=0;
        }
        cursor.close();

        return id;
    }

    public long insertNotice(Notice n){

        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_FACILITY_COLUMN,n.FacilityID);
        values.put(NOTIFICATION_ICON_COLUMN,n.Icon);
        // The id comes from the notice, so inserting an id already present fails, and
        // SQLiteDatabase.insert then returns -1 instead of throwing.
        values.put(NOTIFICATION_ID_COLUMN,n.ID);
        values.put(NOTIFICATION_MESSAGE_COLUMN,n.Message);
        values.put(NOTIFICATION_SUBJECT_COLUMN,n.Subject);
        values.put(NOTIFICATION_SUMMARY_COLUMN,n.Summary);
        values.put(NOTIFICATION_TIME_COLUMN,n.Timestamp);

        long ret = mDb.insert(DB_TABLE,null,values);

        return ret;
    }

    /**
     * Keeps the numberToKeep highest ids for each facility and deletes the rest, returning the
     * total rows deleted across all facilities.
     */
    public int deleteOldNotices(String[] facilities, int numberToKeep){

        int deleted_rows = 0;

        for (String facility : facilities) {
            //first find the id of the notice number numberToKeep in terms of age, newest first
            String[] allColumns = {
                NOTIFICATION_ID_COLUMN,
            };

            String whereClause = NOTIFICATION_FACILITY_COLUMN + " = ?";
            String[] whereArgs = new String[]{facility};
            if (facility == null) {
                whereClause = null;
                whereArgs = null;
            }

            String groupBy = null;
            String having = null;
            // For example, numberToKeep 10 gives the limit "10".
            String limit = String.format("%d", numberToKeep);
            String orderBy = NOTIFICATION_ID_COLUMN + " desc";

            Cursor cursor = mDb.query(DB_TABLE,
                allColumns,
                whereClause,
                whereArgs,
                groupBy,
                having,
                orderBy,
                limit);

            //get the last of these rows, the oldest one to keep
            int id_column_index = cursor.getColumnIndexOrThrow(NOTIFICATION_ID_COLUMN);

            int id;
            // Rows are sorted by id descending, so the last one is the smallest id still kept; if
            // there are none, id stays 0.
            if (cursor.moveToLast()) {
                id = cursor.getInt(id_column_index);
            } else {
                id = 0;
            }
            cursor.close();

            //now delete any rows with ID < current minimum
            whereClause = NOTIFICATION_FACILITY_COLUMN + " = ? AND " +
                NOTIFICATION_ID_COLUMN + " < " + id;
            // Example: ids 1 to 15 with numberToKeep 10 select 15 down to 6, so id is 6, ids 1 to
            // 5 are deleted, and 5 is added to the total.
            int ret = mDb.delete(DB_TABLE, whereClause, new String[]{String.valueOf(facility)});
            deleted_rows = deleted_rows + ret;
        }

        return (deleted_rows);


    }
}
