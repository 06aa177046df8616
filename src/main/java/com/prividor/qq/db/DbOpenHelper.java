/*
 * Creates and upgrades a per-user SQLite database through one shared helper instance; the file is
 * the current user name followed by "_demo.db". onCreate builds every table at version 6 and seeds
 * pref with one row. onUpgrade runs each older-version step in turn, so a database from any
 * earlier version ends with the same tables. The publicwelfare and qquserfriend definitions are
 * assembled from the column constants in PublicWelfareDao and QqUserFriendDao. closeDB closes the
 * database and drops the shared instance so the next getInstance opens the file for the user who
 * is current then.
 */
package com.prividor.qq.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prividor.qq.DemoHelper;

/**
 * DB操作类，对数据库的创建和管理
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this needs a matching oldVersion block in onUpgrade, and onCreate must build the
     * same final schema directly.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * The database name is fixed when this instance is built, so another user's database is used
     * only after closeDB clears it.
     */
    private static DbOpenHelper instance;

    /**
     * The version-2 upgrade alters the table by this same name, uers, so both must stay in step.
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers (nick TEXT, avatar TEXT, username TEXT PRIMARY KEY);";

    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, avatar TEXT, status INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT); ";


    /**
     * Code reading pref relies on one row existing; both onCreate and the version-3 upgrade insert
     * it.
     */
    private static final String CREATE_PREF_TABLE = "CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);";

    private static final String ROBOT_TABLE_CREATE = "CREATE TABLE robots (username TEXT, nick TEXT, easegroupid TEXT, avatar TEXT);";

    private static final String CREATE_PUBLIC_WELFARE_TABLE = "CREATE TABLE "
            + PublicWelfareDao.PUBLIC_WELFARE_TABLE_NAME + " ("
            + PublicWelfareDao.USERID + " TEXT, "
            + PublicWelfareDao.ID + " TEXT, "
            + PublicWelfareDao.PUBLICWELFAREID + " TEXT, "
            + PublicWelfareDao.TITLE + " TEXT, "
            + PublicWelfareDao.TIME + " TEXT, "
            + PublicWelfareDao.TITLEIMG + " TEXT, "
            + PublicWelfareDao.DESCRIBE + " TEXT, "
            + PublicWelfareDao.CONTENTUR + " TEXT, "
            + PublicWelfareDao.DATETIME + " TEXT, "
            + PublicWelfareDao.PUBLICWELFARENAME + " TEXT, "
            + PublicWelfareDao.PUBLICWELFAREIMG + " TEXT, "
            + PublicWelfareDao.TYPECLASS + " TEXT, "
            + PublicWelfareDao.TYPE + " TEXT, "
            + PublicWelfareDao.ADDUSERID + " TEXT, "
            + PublicWelfareDao.ISREAD + " TEXT );";

    private static final String QQUSERFRIEND_TABLE = "CREATE TABLE "
            + QqUserFriendDao.TABLE_NAME + " ("
            + QqUserFriendDao.ID + " TEXT, "
            + QqUserFriendDao.USERID + " TEXT, "
            + QqUserFriendDao.FRIENDID + " TEXT, "
            + QqUserFriendDao.ISLOOKCIRCLE + " TEXT, "
            + QqUserFriendDao.CTIME + " TEXT, "
            + QqUserFriendDao.COMMENT + " TEXT, "
            + QqUserFriendDao.ISMEMO + " TEXT, "
            + QqUserFriendDao.PHONENUM + " TEXT);";

    private DbOpenHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the cached helper does not hold on to an activity.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 根据用户名来获取数据库名称
     */
    private static String getUserDatabaseName() {
        // String concatenation turns a null user name into "null_demo.db" rather than failing.
        return DemoHelper.getInstance().getCurrentUsernName() + "_demo.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_PREF_TABLE);
        // DEFAULT VALUES inserts one row with every column NULL, giving later updates a row to
        // change.
        db.execSQL("INSERT INTO pref DEFAULT VALUES");
        db.execSQL(ROBOT_TABLE_CREATE);
        db.execSQL(CREATE_PUBLIC_WELFARE_TABLE);
        db.execSQL(QQUSERFRIEND_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are separate ifs, not else-ifs, so every step after the stored version runs;
        // a version-3 database runs the 4, 5 and 6 steps in that order.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE uers ADD COLUMN avatar TEXT ;");
        }
        if (oldVersion < 3) {
            db.execSQL(CREATE_PREF_TABLE);
            db.execSQL("INSERT INTO pref DEFAULT VALUES");
        }
        if (oldVersion < 4) {
            db.execSQL(ROBOT_TABLE_CREATE);
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE new_friends_msgs ADD COLUMN unreadMsgCount INTEGER ;");
        }
        // Databases older than version 6 get the public welfare and friend tables where they lack
        // them, and an existing friend table gets ismemo.
        if (oldVersion < 6) {
            // Checks sqlite_master for the table because the version-6 step may meet databases
            // where the table already exists.
            if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?",
                    new String[]{PublicWelfareDao.PUBLIC_WELFARE_TABLE_NAME}) == 0) {
                db.execSQL(CREATE_PUBLIC_WELFARE_TABLE);
            }
            if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?",
                    new String[]{QqUserFriendDao.TABLE_NAME}) == 0) {
                db.execSQL(QQUSERFRIEND_TABLE);
            } else {
                // Assumes an existing qquserfriend table lacks ismemo; SQLite rejects adding a
                // column that is already there, and the error would abort the upgrade.
                db.execSQL("ALTER TABLE " + QqUserFriendDao.TABLE_NAME + " ADD COLUMN "
                        + QqUserFriendDao.ISMEMO + " TEXT ;");
            }
        }
    }


    /**
     * getWritableDatabase opens the file if it is not already open, just to close it. Any
     * exception is printed, and the instance is cleared regardless.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }
}
