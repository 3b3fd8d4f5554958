/*
 * Names the content provider authority, a date pattern and the table names shared by the database
 * code.
 */
package com.zalnetec.yili.db;

public class DBConstant {
    /**
     * Forms the host part of SleepTable's content URI.
     */
    public static final String AUTHORITY = "com.zalnetec.yili.provider";
    public static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TOKEN_TABLE = "tokenTable";
    public static final String STEP_TABLE = "stepTable";
    public static final String SLEEP_TABLE = "sleepTable";
    /**
     * DataBaseHelper drops tables by these names, so they must match the names in its CREATE
     * statements.
     */
    public static final String TODAY_STEP_TABLE = "todayStepTable";
    public static final String USER_TABLE= "userTable";

}
