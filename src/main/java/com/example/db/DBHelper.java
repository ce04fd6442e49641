/*
 * Manages a local SQLite database with two tables, a watch-later list and a channel catalog,
 * creating both on first open and dropping and recreating them when the schema version changes.
 * The insert and delete methods open a writable handle and close it after each call. The
 * watch-later query instead returns an open Cursor that the caller reads. Channel rows are keyed
 * by an id the caller supplies and are written as update-then-insert, and two lookups read them
 * back by name or by id. Column name constants are public so callers can read Cursor columns by
 * name.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
     /**
      * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
      * discards all stored rows.
      */
     static int DATABASE_VERSION = 4;
     static String DATABASE_NAME = "senator.db";
     static String WATCH_LATER_TABLE_NAME = "view_later";
     static String CHANNELS_TABLE_NAME = "channels";
     public static String WATCH_LATER_COLUMN_ID = "id";
     public static String CHANNELS_COLUMN_ID = "id";
     public static String WATCH_LATER_COLUMN_NAME = "name";
     public static String WATCH_LATER_COLUMN_TITLE = "title";
     public static String WATCH_LATER_COLUMN_STREAM = "stream";
     public static String WATCH_LATER_COLUMN_SHARE = "share";
     public static String WATCH_LATER_COLUMN_CHANNEL = "channel";
     public static String WATCH_LATER_COLUMN_TIME = "time";
     public static String CHANNELS_COLUMN_NAME = "name";
     public static String CHANNELS_COLUMN_STREAM = "stream";
     public static String CHANNELS_COLUMN_SHARE = "share";
     public static String CHANNELS_COLUMN_CHANNEL = "channel";
     public static String CHANNELS_COLUMN_HAS_TIMELINE = "hasTimeline";
     private static final String TAG ="DBHelper";

    public DBHelper(Context context,  SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       // SQLiteOpenHelper calls this only when the database file does not yet exist; onUpgrade
       // also reuses it after dropping both tables.
       this.createWatchLaterTable(db);
       this.createChannelsTable(db);
    }

    /**
     * Column order is id, name, title, stream, share, channel, time. Because id is an INTEGER
     * PRIMARY KEY, SQLite assigns it when an insert leaves it out, as insertWatchLaterRow does.
     */
    public void createWatchLaterTable(SQLiteDatabase db){
        db.execSQL(
                String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT,  %s TEXT, %s TEXT, %s INTEGER)",
                        WATCH_LATER_TABLE_NAME,WATCH_LATER_COLUMN_ID, WATCH_LATER_COLUMN_NAME, WATCH_LATER_COLUMN_TITLE, WATCH_LATER_COLUMN_STREAM, WATCH_LATER_COLUMN_SHARE, WATCH_LATER_COLUMN_CHANNEL, WATCH_LATER_COLUMN_TIME)
        );
    }

    /**
     * id is also an INTEGER PRIMARY KEY here, but insertChannelRow always supplies it, so stored
     * ids match the caller's channel ids; hasTimeline holds an integer flag where 1 reads back as
     * true.
     */
    public void createChannelsTable(SQLiteDatabase db){
        db.execSQL(
                String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT,  %s TEXT, %s TEXT, %s INTEGER)",
                        CHANNELS_TABLE_NAME,CHANNELS_COLUMN_ID, CHANNELS_COLUMN_NAME, CHANNELS_COLUMN_STREAM, CHANNELS_COLUMN_SHARE, CHANNELS_COLUMN_CHANNEL, CHANNELS_COLUMN_HAS_TIMELINE)
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: both tables are dropped whatever oldVersion is, so every saved
        // watch-later entry and channel is lost on upgrade.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s",  WATCH_LATER_TABLE_NAME));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s",  CHANNELS_TABLE_NAME));
        this.onCreate(db);
    }

    public void insertWatchLaterRow(String name, String title, String stream, String share, String channel, long time){
        ContentValues values = new ContentValues();
        values.put(WATCH_LATER_COLUMN_NAME, name);
        values.put(WATCH_LATER_COLUMN_TITLE, title);
        values.put(WATCH_LATER_COLUMN_STREAM, stream);
        values.put(WATCH_LATER_COLUMN_SHARE, share);
        values.put(WATCH_LATER_COLUMN_CHANNEL, channel);
        // time is a long stored in the INTEGER column, so full millisecond-sized values fit
        // without truncation.
        values.put(WATCH_LATER_COLUMN_TIME, time);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(WATCH_LATER_TABLE_NAME, null, values);
        db.close();
    }

    public void deleteWatchLaterRow(String videoId){
        SQLiteDatabase db = this.getWritableDatabase();
        // videoId is matched against the primary key id as text, so "3" deletes row 3; an id with
        // no matching row deletes nothing.
        db.delete(WATCH_LATER_TABLE_NAME, String.format("%s = ?", WATCH_LATER_COLUMN_ID), new String[]{videoId});
        db.close();
    }

    public Cursor getAllWatchLaterRow(){
        SQLiteDatabase db = this.getReadableDatabase();
        // The handle is left open because closing it would invalidate the returned Cursor; the
        // caller owns the Cursor and must close it.
        return db.rawQuery(String.format("SELECT * FROM %s", WATCH_LATER_TABLE_NAME), null);
    }

    public void insertChannelRow(int id, String name, String stream, String share, String channel, int hasTimeline){
        Log.i(TAG, "insertChannelRow");

        ContentValues values = new ContentValues();
        values.put(CHANNELS_COLUMN_NAME, name);
        values.put(CHANNELS_COLUMN_STREAM, stream);
        values.put(CHANNELS_COLUMN_SHARE, share);
        values.put(CHANNELS_COLUMN_CHANNEL, channel);
        values.put(CHANNELS_COLUMN_HAS_TIMELINE, hasTimeline);

        SQLiteDatabase db = this.getWritableDatabase();
        // Upsert by id. If id 7 exists, rows is 1 and its fields are overwritten. If id 7 is
        // absent, rows is 0, so the id is added to values and a new row is inserted with that
        // primary key.
        int rows = db.update(CHANNELS_TABLE_NAME, values, String.format("%s=?", CHANNELS_COLUMN_ID), new String[]{Integer.toString(id)});
        if(rows == 0) {
            values.put(CHANNELS_COLUMN_ID, id);
            db.insert(CHANNELS_TABLE_NAME, null, values);
        }
        db.close();
    }

    public boolean channelHasTimeline(String channelName){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s=?", DBHelper.CHANNELS_COLUMN_HAS_TIMELINE ,DBHelper.CHANNELS_TABLE_NAME , DBHelper.CHANNELS_COLUMN_NAME), new String[]{channelName});
        // The default of 1 means a channel name with no stored row is reported as having a
        // timeline.
        int hasTimeLine = 1;
        // If several rows share the name, only the first row returned decides the result.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            hasTimeLine = cursor.getInt(cursor.getColumnIndex(DBHelper.CHANNELS_COLUMN_HAS_TIMELINE));
        }
        cursor.close();
        return hasTimeLine == 1;
    }

    public Channel getChannelRowById(int chanId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s=?", DBHelper.CHANNELS_TABLE_NAME , DBHelper.CHANNELS_COLUMN_ID), new String[]{Integer.toString(chanId)});
        // Stays null when no row matches chanId, so callers must check for null.
        Channel channel = null;
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            channel = new Channel();
            // Each setter returns the Channel itself, which lets all columns be copied in one
            // chained expression.
            channel
            .setId(cursor.getInt(cursor.getColumnIndex(DBHelper.CHANNELS_COLUMN_ID)))
            .setName(cursor.getString(cursor.getColumnIndex(DBHelper.CHANNELS_COLUMN_NAME)))
            .setStream(cursor.getString(cursor.getColumnIndex(DBHelper.CHANNELS_COLUMN_STREAM)))
            .setShare(cursor.getString(cursor.getColumnIndex(DBHelper.CHANNELS_COLUMN_SHARE)))
            .setHasTimeline(cursor.getInt(cursor.getColumnIndex(DBHelper.CHANNELS_COLUMN_HAS_TIMELINE)))
            .setChannel(cursor.getString(cursor.getColumnIndex(DBHelper.CHANNELS_COLUMN_CHANNEL)));
        }
        cursor.close();
        return channel;
    }
}
