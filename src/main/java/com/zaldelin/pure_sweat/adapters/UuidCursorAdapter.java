/*
 * Passes every argument straight to SimpleCursorAdapter and adds no behaviour, so the cursor,
 * mapped columns and flags work exactly as they do there.
 */
package com.zaldelin.pure_sweat.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Cursor adapter over rows whose "_id" is a UUID string.
 */
public class UuidCursorAdapter extends SimpleCursorAdapter {

    public UuidCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
