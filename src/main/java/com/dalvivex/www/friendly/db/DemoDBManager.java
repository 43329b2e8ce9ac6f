package com.dalvivex.www.friendly.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvivex.www.friendly.utils.ApplicationUtils;

/**
 * Holds the local database of the signed-in user: friends, IM contacts, invitations and the unread
 * invitation count. Each user has a database of his own, so login closes it before the user changes.
 */
public class DemoDBManager {
    private static final int DATABASE_VERSION = 1;
    private static DemoDBManager dbMgr = new DemoDBManager();
    private SQLiteOpenHelper dbHelper;

    public static DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * Opens the current user's database on first use.
     */
    synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            String name = ApplicationUtils.getInstance().getCurrentUserName() + "_friendly.db";
            dbHelper = new SQLiteOpenHelper(ApplicationUtils.context, name, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + UserDao.FRIEND_TABLE_NAME + " (id TEXT PRIMARY KEY, name TEXT, info TEXT)");
                    db.execSQL("CREATE TABLE " + UserDao.CONTACT_TABLE_NAME + " (username TEXT PRIMARY KEY)");
                    db.execSQL("CREATE TABLE " + InviteMessageDao.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " username TEXT, time INTEGER, reason TEXT, status INTEGER)");
                    db.execSQL("CREATE TABLE " + InviteMessageDao.UNREAD_TABLE_NAME + " (count INTEGER)");
                    db.execSQL("INSERT INTO " + InviteMessageDao.UNREAD_TABLE_NAME + " VALUES (0)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database; the next use opens the one of the user then signed in.
     */
    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
