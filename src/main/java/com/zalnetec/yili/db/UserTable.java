/*
 * Caches user profiles, one row per account, in a content-provider table. save2DB copies only the
 * non-empty fields of a User into ContentValues. It then updates the row for that account or
 * inserts a new one. getUserByAccount reads the first matching row back through User.Builder.
 * Every column is TEXT, so all fields go in and come out as strings.
 */
package com.zalnetec.yili.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalnetec.yili.entity.response.User;

public class UserTable {
    /**
     * Because put skips null and empty values, an update leaves those columns as they were. A
     * field cannot be cleared by passing an empty string, and on insert the skipped columns stay
     * NULL.
     */
    public static void save2DB(ContentResolver cr, User user) {
        ContentValues values = new ContentValues();
        put(values, UserTable.Structure.NICK, user.getNick());
        put(values, UserTable.Structure.ACCOUNT, user.getAccount());
        put(values, UserTable.Structure.SEX, user.getSex());
        put(values, UserTable.Structure.BIRTHDAY, user.getBirthday());
        put(values, UserTable.Structure.CONSTELLATION, user.getConstellation());
        put(values, UserTable.Structure.GAP, user.getGap());
        put(values, UserTable.Structure.LASTDATE, user.getLastdate());
        put(values, UserTable.Structure.BEGINDATE, user.getBeingDate());
        put(values, UserTable.Structure.TARGET, user.getTarget());
        put(values, UserTable.Structure.PARTNERACCOUNT, user.getPartnerAccount());
        put(values, UserTable.Structure.PARTNERID, user.getPartnerid());
        put(values, UserTable.Structure.PARTNERNICK, user.getPartnerNick());
        String where = UserTable.Structure.ACCOUNT + "=?";
        Cursor cursor = null;
        try {
            // Lookup and update share the account filter, so a later save for the same account
            // rewrites the existing row.
            cursor = cr.query(UserTable.Structure.CONTENT_URI, null, where, new String[]{user.getAccount()}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cr.update(UserTable.Structure.CONTENT_URI,
                        values,
                        where,
                        new String[]{user.getAccount()});
            } else {
                cr.insert(Structure.CONTENT_URI, values);
            }
        } catch (Exception ex) {
            // Query, update and insert failures are only printed; nothing reaches the caller.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and the empty string, so either one leaves the key
     * out of values.
     */
    private static void put(ContentValues values, String key, String value) {
        if (!TextUtils.isEmpty(value))
            values.put(key, value);
    }

    /**
     * Returns a User built from the first row whose account matches. Returns null when nothing
     * matches or an exception is thrown. The account passed in, not the stored column, seeds the
     * builder.
     */
    public static User getUserByAccount(ContentResolver cr, String account) {
        User user = null;
        Cursor cursor = null;
        String where = UserTable.Structure.ACCOUNT + "=?";
        try {
            cursor = cr.query(UserTable.Structure.CONTENT_URI, null, where, new String[]{account}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Columns never written come back as null from getString and go to the builder as
                // null.
                String nick = cursor.getString(cursor.getColumnIndex(UserTable.Structure.NICK));
                String sex = cursor.getString(cursor.getColumnIndex(UserTable.Structure.SEX));
                String birthday = cursor.getString(cursor.getColumnIndex(UserTable.Structure.BIRTHDAY));
                String constellation = cursor.getString(cursor.getColumnIndex(UserTable.Structure.CONSTELLATION));
                String target = cursor.getString(cursor.getColumnIndex(UserTable.Structure.TARGET));
                String gap = cursor.getString(cursor.getColumnIndex(UserTable.Structure.GAP));
                String lastdate = cursor.getString(cursor.getColumnIndex(UserTable.Structure.LASTDATE));
                String beginDate = cursor.getString(cursor.getColumnIndex(UserTable.Structure.BEGINDATE));
                String partnerAccount = cursor.getString(cursor.getColumnIndex(UserTable.Structure.PARTNERACCOUNT));
                String partnerid = cursor.getString(cursor.getColumnIndex(UserTable.Structure.PARTNERID));
                String partnerNick = cursor.getString(cursor.getColumnIndex(UserTable.Structure.PARTNERNICK));
                user = new User.Builder(account)
                        .nick(nick)
                        .sex(sex)
                        .birthday(birthday)
                        .constellation(constellation)
                        .target(target)
                        .gap(gap)
                        .lastdate(lastdate)
                        .beginDate(beginDate)
                        .partnerAccount(partnerAccount)
                        .partnerid(partnerid)
                        .partnerNick(partnerNick)
                        .build();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    public static class Structure implements BaseColumns {
        public static final String NICK = "nick";
        public static final String ACCOUNT = "account";
        public static final String SEX = "sex";
        public static final String BIRTHDAY = "birthday";
        /**
         * CONSTELLATION is stored under the column name clt; reader and writer both use this
         * constant.
         */
        public static final String CONSTELLATION = "clt";
        public static final String GAP = "gap";
        public static final String LASTDATE = "lastdate";
        public static final String BEGINDATE = "begindate";
        public static final String TARGET = "target";

        /**
         * The partner columns are written and read like the others, as optional text.
         */
        public static final String PARTNERACCOUNT = "partnerAccount";
        public static final String PARTNERID = "partnerid";
        public static final String PARTNERNICK = "partnerNick";
        public static final String _ID = "_id";
        public static final String TABLE_NAME = "userTable";
        /**
         * Uses the same provider authority as the token and step tables, with TABLE_NAME as the
         * path.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalnetec.yili.provider/" + TABLE_NAME);
        public static final String TABLE_CREATE_SQL = "CREATE TABLE " +
                TABLE_NAME + "( " + _ID + " " +
                "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                NICK + "  TEXT," +
                ACCOUNT + "  TEXT," +
                SEX + "  TEXT," +
                BIRTHDAY + "  TEXT," +
                CONSTELLATION + "  TEXT," +
                GAP + " TEXT," +
                LASTDATE + " TEXT," +
                BEGINDATE + " TEXT," +
                TARGET + " TEXT," +
                PARTNERACCOUNT + " TEXT," +
                PARTNERID + " TEXT," +
                PARTNERNICK + " TEXT );";

    }
}
