/*
 * Creates and upgrades the local SQLite database that holds step, sleep, hourly step, user and
 * token tables. getInstance hands out one shared helper. onCreate runs the five CREATE statements.
 * onUpgrade drops every table and calls onCreate again, so any version change discards all stored
 * rows.
 */
package com.zalnetec.yili.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and reused after that, together with the context from
     * that first call.
     */
    private static DataBaseHelper mInstance = null; // 只保持有一个实例
    public static final String DATABASE_NAME = "yili.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which wipes
     * all data.
     */
    private static final int VERSION = 7; // 数据库版本号

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Synchronized so that two threads arriving together cannot build two helpers.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataBaseHelper(context);
        }

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If one statement throws, the tables after it are not created, and the error is only
        // printed.
        try {
            // 建表
            db.execSQL("CREATE TABLE stepTable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,account TEXT,year  INTEGER,month  INTEGER,day  INTEGER,hour  INTEGER,step  INTEGER,date  INTEGER,time DATETIME,uploaded INTEGER );");
            // The sleep table SQL comes from SleepTable.Structure; the other four are literal
            // strings whose table names match DBConstant.
            db.execSQL(SleepTable.Structure.TABLE_CREATE_SQL);
            db.execSQL("CREATE TABLE todayStepTable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,account TEXT,year  INTEGER,month  INTEGER,day  INTEGER,hour  INTEGER,step  INTEGER,total  INTEGER,time DATETIME,uploaded INTEGER );");
            db.execSQL("CREATE TABLE userTable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,nick  TEXT,account  TEXT,sex  TEXT,birthday  TEXT,clt  TEXT,gap TEXT,lastdate TEXT,begindate TEXT,target TEXT,partnerAccount TEXT,partnerid TEXT,partnerNick TEXT );");
            db.execSQL("CREATE TABLE tokenTable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,account  TEXT,token TEXT );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库升级动作，删了旧表为新建做准备
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.STEP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SleepTable.Structure.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TODAY_STEP_TABLE);

        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.USER_TABLE);

        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TOKEN_TABLE);
        // Rebuilds the empty tables after the drops above, using the same statements as a fresh
        // install.
        onCreate(db);
    }
}
