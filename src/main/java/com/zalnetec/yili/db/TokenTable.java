/*
 * Stores a token per account in a content-provider table and reads one back as a ResBase. save2DB
 * updates the row for the account when one exists and inserts otherwise. getToken reads the first
 * row the provider returns, with no filter or sort order.
 */
package com.zalnetec.yili.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalnetec.yili.entity.response.ResBase;

public class TokenTable {
    /**
     * The existence check and the update use the same account filter, so a later save for that
     * account rewrites its row and adds none. Failures are printed and swallowed.
     */
    public static void save2DB(ContentResolver cr, String account, String token) {
        ContentValues values = new ContentValues();
        values.put(TokenTable.Structure.ACCOUNT, account);
        values.put(TokenTable.Structure.TOKEN, token);
        String where = TokenTable.Structure.ACCOUNT + "=?";
        Cursor cursor = null;
        try {
            cursor = cr.query(TokenTable.Structure.CONTENT_URI, null, where, new String[]{account}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cr.update(Structure.CONTENT_URI,
                        values,
                        where,
                        new String[]{account});
            } else {
                cr.insert(Structure.CONTENT_URI, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void put(ContentValues values, String key, String value) {
        if (!TextUtils.isEmpty(value))
            values.put(key, value);
    }

    /**
     * Returns null when the table is empty or any step throws. With rows for several accounts, the
     * provider decides which comes first, since the query gives no selection or order.
     */
    public static ResBase getToken(ContentResolver cr) {
        ResBase tokenTable = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(TokenTable.Structure.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String account = cursor.getString(cursor.getColumnIndex(TokenTable.Structure.ACCOUNT));
                String token = cursor.getString(cursor.getColumnIndex(TokenTable.Structure.TOKEN));
                tokenTable = new ResBase();
                tokenTable.setAccount(account);
                tokenTable.setToken(token);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tokenTable;
    }

    public static class Structure implements BaseColumns {
        public static final String ACCOUNT = "account";
        public static final String TOKEN = "token";
        public static final String _ID = "_id";
        public static final String TABLE_NAME = "tokenTable";
        /**
         * Rows are reached through this URI, whose last path segment is TABLE_NAME.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalnetec.yili.provider/" + TABLE_NAME);
        public static final String TABLE_CREATE_SQL = "CREATE TABLE " +
                TABLE_NAME + "( " + _ID + " " +
                "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                ACCOUNT + "  TEXT," +
                TOKEN + " TEXT );";
    }
}
