/*
 * Bookkeeping column names for the resource tables, on top of the _id and _count columns from
 * BaseColumns.
 */
package com.zaldelin.pure_sweat.providers;

import android.provider.BaseColumns;

public interface ResourceTable extends BaseColumns {
    String _STATUS = "_status";
    String _RESULT = "_result";
    String _ERRORS = "_errors";
    String _DELETED_AT = "_deleted_at";
}
