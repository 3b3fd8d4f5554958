/*
 * Exposes five SQLite tables through a content provider. Each URI path under the single authority
 * maps to the table of the same name, and query, insert, update and delete run directly on one
 * writable database opened in onCreate. Every operation first rejects URIs the matcher doesn't
 * know, then resolves the table, runs the statement and notifies observers of that URI. Static
 * helpers copy single keys between ContentValues objects.
 */
package com.zalnetec.yili.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public final class YLContentProvider extends ContentProvider {

	/**
	 * Matches only these exact paths. Adding a table needs both an addURI entry and a matching
	 * case in getTableNameByUri.
	 */
	private static final UriMatcher URIMATCHER;
	private static final int URI_MATCH_STEP = 0;
	private static final int URI_MATCH_SLEEP = 1;
	private static final int URI_MATCH_TODAY = 2;
	private static final int URI_MATCH_USER = 3;
	private static final int URI_MATCH_TOKEN = 4;
	private SQLiteDatabase mDB;
	private SQLiteOpenHelper mSQLiteOpenHelper;
	static {
		URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URIMATCHER.addURI("com.zalnetec.yili.provider", "stepTable",
				URI_MATCH_STEP);
		URIMATCHER.addURI("com.zalnetec.yili.provider", "sleepTable",
				URI_MATCH_SLEEP);
		URIMATCHER.addURI("com.zalnetec.yili.provider", "todayStepTable",
				URI_MATCH_TODAY);
		URIMATCHER.addURI("com.zalnetec.yili.provider", "userTable",
				URI_MATCH_USER);
		URIMATCHER.addURI("com.zalnetec.yili.provider", "tokenTable",
				URI_MATCH_TOKEN);
	}

	/**
	 * Returns null for a null or unmatched URI. Every public operation checks for NO_MATCH before
	 * calling this, so null is not passed on to the database.
	 */
	private String getTableNameByUri(Uri uri) {
		String tableName = null;
		if (uri != null) {
			int match = URIMATCHER.match(uri);
			switch (match) {
			case URI_MATCH_STEP:
				tableName = "stepTable";
				break;
			case URI_MATCH_SLEEP:
				tableName = "sleepTable";
				break;
			case URI_MATCH_TODAY:
				tableName = "todayStepTable";
				break;
			case URI_MATCH_USER:
				tableName = "userTable";
				break;
			case URI_MATCH_TOKEN:
				tableName = "tokenTable";
				break;
			}
		}

		return tableName;
	}

	@Override
	public boolean onCreate() {
		mSQLiteOpenHelper = DataBaseHelper.getInstance(getContext()
				.getApplicationContext());
		// All later operations share this one handle. onCreate reports failure only when it is
		// null.
		mDB = mSQLiteOpenHelper.getWritableDatabase();
		return mDB != null;
	}

	@Override
	public int delete(Uri url, String selection, String[] selectionArgs) {

		int rt = 0;
		int match = URIMATCHER.match(url);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		String tableName = getTableNameByUri(url);
		rt = mDB.delete(tableName, selection, selectionArgs);

		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(url, null);

		return rt;

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		Uri rtUri = null;
		int match = URIMATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		long rowId = 0;
		String tableName = getTableNameByUri(uri);
		rowId = mDB.insert(tableName, null, initialValues);
		// SQLiteDatabase.insert returns -1 on failure, which leaves rtUri null, but observers are
		// still notified below. For example, rowId 7 on the stepTable URI gives that URI with /7
		// appended.
		if (rowId > 0) {
			rtUri = ContentUris.withAppendedId(uri, rowId);
		}

		ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(uri, null);
		return rtUri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] allValues) {

		// Each nested insert uses this same mDB, so all rows commit together once
		// setTransactionSuccessful runs. An exception from any insert skips that call, and
		// endTransaction rolls back. The returned count is the array length, not the number of
		// rows actually stored.
		mDB.beginTransaction();
		try {
			int numValues = allValues.length;

			for (int i = 0; i < numValues; i++) {
				insert(uri, allValues[i]);
			}
			mDB.setTransactionSuccessful();
			return numValues;
		} finally {
			mDB.endTransaction();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {

		int match = URIMATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}
		String tableName = getTableNameByUri(uri);
		// This string is only logged. The query below passes selectionArgs separately, so the log
		// shows the placeholders rather than their values.
		String sql = SQLiteQueryBuilder.buildQueryString(false, tableName,
				projection, selection, null, null, sortOrder, null);
		Log.d("SQL", "" + sql);
		Cursor c = mDB.query(tableName, projection, selection, selectionArgs,
				null, null, sortOrder, null);
		// Ties the cursor to the same URI that insert, update and delete notify, so it sees their
		// changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {

		int rt = 0;

		if (URIMATCHER.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		String tableName = getTableNameByUri(uri);
		rt = mDB.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rt;

	}

	/**
	 * Puts the key only when getAsInteger yields non-null. A missing key, or a value that cannot
	 * convert, leaves to unchanged.
	 */
	public static final void copyInteger(String key, ContentValues from,
										 ContentValues to) {
		Integer i = from.getAsInteger(key);
		if (i != null) {
			to.put(key, i);
		}
	}

	public static final void copyString(String key, ContentValues from,
										ContentValues to) {
		String s = from.getAsString(key);
		if (s != null) {
			to.put(key, s);
		}
	}

	/**
	 * The default applies only when to still lacks the key after the copy. If to already held the
	 * key, that value stays.
	 */
	public static final void copyStringWithDefault(String key,
												   ContentValues from, ContentValues to, String defaultValue) {
		copyString(key, from, to);
		if (!to.containsKey(key)) {
			to.put(key, defaultValue);
		}
	}
}
