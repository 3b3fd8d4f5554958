/*
 * Checks, through the app's ContentResolver, the provider at authority com.zalnetec.yili.provider.
 * Five named tables must each accept bulk insert, single insert, query, update and delete, and a
 * path naming none of them must be refused. Every row count is read through the private count
 * helper, which filters on the account column. Each table goes through the same cycle: rows are
 * written under one account, moved to a second account and then deleted.
 */
package com.zalnetec.yili;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Counts the rows whose account column equals the argument; try-with-resources closes the
     * cursor once the count is read.
     */
    private static int count(ContentResolver cr, Uri uri, String account) {
        try (Cursor c = cr.query(uri, null, "account=?", new String[]{account}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void everyTableTakesBulkInsertQueryUpdateDelete() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        for (String table : new String[]{"stepTable", "sleepTable", "todayStepTable", "userTable", "tokenTable"}) {
            Uri uri = Uri.parse("content://com.zalnetec.yili.provider/" + table);
            ContentValues a = new ContentValues();
            a.put("account", "p1");
            ContentValues b = new ContentValues();
            b.put("account", "p1");
            // Two rows go in by bulk insert and a third by a single insert of the same values, so
            // p1 holds three rows. The table name is each assertion's message, so a failure shows
            // which table broke.
            assertEquals(table, 2, cr.bulkInsert(uri, new ContentValues[]{a, b}));
            assertNotNull(table, cr.insert(uri, a));
            assertEquals(table, 3, count(cr, uri, "p1"));

            ContentValues moved = new ContentValues();
            moved.put("account", "p2");
            // Update and delete each report the three rows they touched. After the delete, a query
            // for p2 finds none, so the table is left with no rows for either account.
            assertEquals(table, 3, cr.update(uri, moved, "account=?", new String[]{"p1"}));
            assertEquals(table, 3, count(cr, uri, "p2"));
            assertEquals(table, 3, cr.delete(uri, "account=?", new String[]{"p2"}));
            assertEquals(table, 0, count(cr, uri, "p2"));
        }
    }

    @Test
    public void unknownUriIsRefused() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // newsTable is not among the five tables, so both query and insert must throw
        // IllegalArgumentException; fail runs only when no exception came.
        Uri unknown = Uri.parse("content://com.zalnetec.yili.provider/newsTable");
        try {
            cr.query(unknown, null, null, null, null);
            fail("query of an unknown table");
        } catch (IllegalArgumentException expected) {
        }
        try {
            cr.insert(unknown, new ContentValues());
            fail("insert into an unknown table");
        } catch (IllegalArgumentException expected) {
        }
    }
}
