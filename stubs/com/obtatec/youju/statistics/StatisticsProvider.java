/*
 * Stand-in for the statistics service's content provider, which lives in another app on the
 * device: content://com.obtatec.youju.statistics/<table> over one SQLite database with the five
 * tables the SDK inserts into. Only insert and query do work. The tests and the example register it.
 */
package com.obtatec.youju.statistics;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class StatisticsProvider extends ContentProvider {

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), "statistics.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE session (_id INTEGER PRIMARY KEY, session_id TEXT, occur_time INTEGER,"
                        + " interval INTEGER, duration INTEGER)");
                db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY, event_id TEXT, label TEXT,"
                        + " occur_time INTEGER, session_id TEXT)");
                db.execSQL("CREATE TABLE page (_id INTEGER PRIMARY KEY, session_id TEXT, activity_name TEXT,"
                        + " page_name TEXT, occur_time INTEGER, duration INTEGER)");
                db.execSQL("CREATE TABLE activity (_id INTEGER PRIMARY KEY, activity_name TEXT, session_id TEXT,"
                        + " occur_time INTEGER, duration INTEGER)");
                db.execSQL("CREATE TABLE error_report (_id INTEGER PRIMARY KEY, error_message TEXT, md5_code TEXT,"
                        + " occur_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table is the URI's last path segment.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insertOrThrow(uri.getLastPathSegment(), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
