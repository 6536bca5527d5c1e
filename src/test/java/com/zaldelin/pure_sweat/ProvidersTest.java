/*
 * Checks content-provider rules directly through the application's ContentResolver, with no
 * activity started. A row URI combined with a selection touches at most that row, and deleting a
 * bookmark a second time reports 0. A run query leaves the caller's projection array as it was,
 * and updating a plan notifies observers of its owner's user-scoped URI. plan() inserts through
 * the collection URI and hands back the row's own URI for the tests to address.
 */
package com.zaldelin.pure_sweat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.zaldelin.pure_sweat.providers.BookmarkProviderContract;
import com.zaldelin.pure_sweat.providers.RunProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the content providers that the plan, workout and sync jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The Uri returned by insert is ignored; the row URI is built from the id given here.
     */
    private Uri plan(String id, String name, String userId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("user_id", userId);
        mResolver.insert(WorkoutPlanProviderContract.CONTENT_URI, values);
        return WorkoutPlanProviderContract.CONTENT_URI.buildUpon().appendPath(id).build();
    }

    private String name(String id) {
        try (Cursor c = mResolver.query(WorkoutPlanProviderContract.CONTENT_URI.buildUpon().appendPath(id).build(),
                new String[] {"name"}, null, null, null)) {
            // Returns null when no row has the id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void aSelectionOnlyNarrowsTheAddressedRow() {
        Uri first = plan("p1", "A", "u1");
        plan("p2", "B", "u1");
        String[] either = {"A", "B"};
        ContentValues renamed = new ContentValues();
        renamed.put("name", "C");
        // The selection matches both A and B, yet only the addressed row p1 changes, so the count
        // is 1 and p2 keeps "B".
        assertEquals(1, mResolver.update(first, renamed, "name=? OR name=?", either));
        assertEquals("B", name("p2"));
        // p1 is now named C, so this selection would match both rows; the row URI again limits the
        // delete to p1.
        assertEquals(1, mResolver.delete(first, "name=? OR name=?", new String[] {"C", "B"}));
        assertEquals("B", name("p2"));

        // A bookmark deleted twice: the second delete finds nothing and changes nothing.
        ContentValues bookmark = new ContentValues();
        bookmark.put("_id", "b1");
        bookmark.put("workout_plan_id", "p2");
        mResolver.insert(BookmarkProviderContract.CONTENT_URI, bookmark);
        Uri bookmarkUri = BookmarkProviderContract.CONTENT_URI.buildUpon().appendPath("b1").build();
        assertEquals(1, mResolver.delete(bookmarkUri, null, null));
        assertEquals(0, mResolver.delete(bookmarkUri, null, null));
    }

    @Test
    public void aRunQueryLeavesTheCallersColumnsAsTheyWere() {
        String[] columns = {"_id", "drill_id"};
        // The same array is passed as the projection; columns[0] still reading "_id" shows the
        // provider left it as it was.
        mResolver.query(RunProviderContract.buildScopedUri("w1"), columns, null, null, null).close();
        assertEquals("_id", columns[0]);
        // Addressing a single run with the same array only has to complete without throwing.
        mResolver.query(RunProviderContract.CONTENT_URI.buildUpon().appendPath("r1").build(),
                columns, null, null, null).close();
    }

    @Test
    public void renamingAPlanRefreshesItsOwnersList() {
        Uri uri = plan("p3", "Mine", "u7");
        // A one-element array lets the anonymous observer set a flag that the test reads
        // afterwards.
        final boolean[] changed = {false};
        mResolver.registerContentObserver(WorkoutPlanProviderContract.buildUserScopedUri("u7"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Still mine");
        // The update addresses the row URI /p3, while the observer watches the owner's user-scoped
        // URI with descendants included.
        mResolver.update(uri, renamed, null, null);
        assertTrue(changed[0]);
    }
}
