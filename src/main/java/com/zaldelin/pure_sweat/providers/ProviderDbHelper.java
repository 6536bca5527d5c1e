/*
 * Opens and versions the one SQLite file that QueueProvider and RunProvider each reach through
 * their own helper instance. The overridden open methods serialize opening across all instances
 * through one static lock, so first-time creation runs once even when several threads open at the
 * same moment. On a new file, onCreate lays down seven tables: the sync queue, plus six resource
 * tables that start with the ResourceTable bookkeeping columns. onUpgrade alters older files in
 * place and clears a stored sync mark so that drill data is fetched again.
 */
package com.zaldelin.pure_sweat.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaldelin.pure_sweat.processors.ResourceProcessor;
import com.zaldelin.pure_sweat.providers.QueueProviderContract.QueueTable;

public class ProviderDbHelper extends SQLiteOpenHelper {
	public static final String TAG = "ProviderDbHelper";
	public static final String DATABASE_NAME = "puresweat-local.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the installed version as oldVersion
	 * on the next open; a fresh install gets onCreate only and never passes through onUpgrade.
	 */
	public static final int DATABASE_VERSION = 3;
	/**
	 * Kept only for onUpgrade, which needs it to reach the default shared preferences.
	 */
	private Context mContext;
	
	/**
	 * Every provider's helper opens the same file, from loader and service threads at once, so
	 * opening (and creating the tables on first use) is serialized across all helpers.
	 */
	private static final Object sOpenLock = new Object();

	public ProviderDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * The lock is held only while the framework opens or creates the file; the caller then uses
	 * the returned database without it.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (sOpenLock) {
			return super.getWritableDatabase();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (sOpenLock) {
			return super.getReadableDatabase();
		}
	}

	/**
	 * SQLiteOpenHelper runs this once, inside its own transaction, when the file has no schema
	 * yet. Each table statement is built as a string, logged and executed in turn, and a statement
	 * that fails throws and rolls back every table created before it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ");
		sqlBuilder.append(QueueTable.TABLE_NAME + " (");
		
	    // The queue has no id column. Rows are found by the pair of resource type and resource id,
	    // and _ENQUEUED_AT gives the order in which QueueProvider lists them.
	    sqlBuilder.append(QueueTable._ACTION_TYPE + " TEXT, ");
	    sqlBuilder.append(QueueTable._RESOURCE_ID + " TEXT, ");
	    sqlBuilder.append(QueueTable._RESOURCE_TYPE + " TEXT, ");
	    sqlBuilder.append(QueueTable._STATUS + " TEXT, ");
	    sqlBuilder.append(QueueTable._LAST_ATTEMPT + " INTEGER, ");
	    sqlBuilder.append(QueueTable._ENQUEUED_AT + " INTEGER");
	    sqlBuilder.append(");");
		
		String sql = sqlBuilder.toString();
		Log.i(TAG, "Creating DB table with string: '" + sql + "'");
		db.execSQL(sql);
		
		sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ");
		sqlBuilder.append("workout_plans (");
		
	    // Each resource table starts with the ResourceTable columns. _id is declared TEXT, so ids
	    // are stored and compared as strings.
	    sqlBuilder.append(ResourceTable._ID + " TEXT, ");
	    sqlBuilder.append(ResourceTable._STATUS + " TEXT, ");
	    sqlBuilder.append(ResourceTable._RESULT + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._ERRORS + " TEXT, ");
	    sqlBuilder.append(ResourceTable._DELETED_AT + " INTEGER, ");
	    sqlBuilder.append("name TEXT, ");
	    sqlBuilder.append("user_id TEXT, ");
	    sqlBuilder.append("publicity TEXT, ");
	    sqlBuilder.append("category TEXT, ");
	    sqlBuilder.append("subcategory TEXT, ");
	    sqlBuilder.append("age TEXT, ");
	    sqlBuilder.append("password TEXT");
	    sqlBuilder.append(");");
		
		sql = sqlBuilder.toString();
		Log.i(TAG, "Creating DB table with string: '" + sql + "'");
		db.execSQL(sql);
		
		sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ");
		sqlBuilder.append("drills (");
		
	    sqlBuilder.append(ResourceTable._ID + " TEXT, ");
	    sqlBuilder.append(ResourceTable._STATUS + " TEXT, ");
	    sqlBuilder.append(ResourceTable._RESULT + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._ERRORS + " TEXT, ");
	    sqlBuilder.append(ResourceTable._DELETED_AT + " INTEGER, ");
	    sqlBuilder.append("name TEXT, ");
	    sqlBuilder.append("category TEXT, ");
	    sqlBuilder.append("datatype TEXT, ");
	    sqlBuilder.append("description TEXT, ");
	    // A fresh database gets duration here, and an older one receives it from onUpgrade, so
	    // both places must keep the same column name and type.
	    sqlBuilder.append("duration INTEGER, ");
	    sqlBuilder.append("video_id TEXT");
	    sqlBuilder.append(");");
		
		sql = sqlBuilder.toString();
		Log.i(TAG, "Creating DB table with string: '" + sql + "'");
		db.execSQL(sql);
		
		sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ");
		sqlBuilder.append("allocations (");
		
	    sqlBuilder.append(ResourceTable._ID + " TEXT, ");
	    sqlBuilder.append(ResourceTable._STATUS + " TEXT, ");
	    sqlBuilder.append(ResourceTable._RESULT + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._ERRORS + " TEXT, ");
	    sqlBuilder.append(ResourceTable._DELETED_AT + " INTEGER, ");
	    sqlBuilder.append("pos INTEGER, ");
	    sqlBuilder.append("drill_id INTEGER, ");
	    sqlBuilder.append("workout_plan_id INTEGER");
	    sqlBuilder.append(");");
		
		sql = sqlBuilder.toString();
		Log.i(TAG, "Creating DB table with string: '" + sql + "'");
		db.execSQL(sql);
		
		sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ");
		sqlBuilder.append("workouts (");
		
	    // Unlike the plan, drill, allocation and bookmark tables, workouts and runs have no
	    // _DELETED_AT column, and here _STATUS is INTEGER rather than TEXT, so a query must not
	    // select _DELETED_AT from either of them.
	    sqlBuilder.append(ResourceTable._ID + " TEXT, ");
	    sqlBuilder.append(ResourceTable._STATUS + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._RESULT + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._ERRORS + " TEXT, ");
	    sqlBuilder.append("workout_plan_id INTEGER, ");
	    sqlBuilder.append("started_at INTEGER, ");
	    sqlBuilder.append("finished_at INTEGER");
	    sqlBuilder.append(");");
		
		sql = sqlBuilder.toString();
		Log.i(TAG, "Creating DB table with string: '" + sql + "'");
		db.execSQL(sql);
		
		sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ");
		sqlBuilder.append("bookmarks (");
		
	    sqlBuilder.append(ResourceTable._ID + " TEXT, ");
	    sqlBuilder.append(ResourceTable._STATUS + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._RESULT + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._ERRORS + " TEXT, ");
	    sqlBuilder.append(ResourceTable._DELETED_AT + " INTEGER, ");
	    sqlBuilder.append("workout_plan_id INTEGER");
	    sqlBuilder.append(");");
		
		sql = sqlBuilder.toString();
		Log.i(TAG, "Creating DB table with string: '" + sql + "'");
		db.execSQL(sql);
		
		sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ");
		sqlBuilder.append("runs (");

	    sqlBuilder.append(ResourceTable._ID + " TEXT, ");
	    sqlBuilder.append(ResourceTable._STATUS + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._RESULT + " INTEGER, ");
	    sqlBuilder.append(ResourceTable._ERRORS + " TEXT, ");
	    // Each run copies the drill's name, category and datatype next to drill_id. RunProvider's
	    // scoped listings still join drills on drill_id.
	    sqlBuilder.append("workout_id INTEGER, ");
	    sqlBuilder.append("drill_id TEXT, ");
	    sqlBuilder.append("drill_name TEXT, ");
	    sqlBuilder.append("drill_category TEXT, ");
	    sqlBuilder.append("drill_datatype TEXT, ");
	    sqlBuilder.append("sets INTEGER, ");
	    sqlBuilder.append("reps INTEGER, ");
	    sqlBuilder.append("makes INTEGER, ");
	    sqlBuilder.append("number INTEGER, ");
	    sqlBuilder.append("weight REAL, ");
	    sqlBuilder.append("distance REAL, ");
	    sqlBuilder.append("time INTEGER, ");
	    sqlBuilder.append("started_at INTEGER, ");
	    sqlBuilder.append("finished_at INTEGER");
	    sqlBuilder.append(");");

		sql = sqlBuilder.toString();
		Log.i(TAG, "Creating DB table with string: '" + sql + "'");
		db.execSQL(sql);
	}

	/**
	 * Each block covers one step up from an older version. A database already at version 2 or
	 * later passes through without change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("ALTER TABLE ");
			sqlBuilder.append("drills ");
			// ADD COLUMN keeps existing drill rows and gives each of them NULL in the new duration
			// column.
			sqlBuilder.append("ADD COLUMN duration INTEGER");
			sqlBuilder.append(";");
			String sql = sqlBuilder.toString();
			
			Log.i(TAG, "Adding Drill Table duration column: '" + sql + "'");
			
			db.execSQL(sql);
		   
			// Using the application context means the app-wide default preferences file is read,
			// whichever component opened the helper.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());  

			if (preferences != null) {
		      // Forget the last drill sync so drills are fetched again with their durations
		      String lastSyncedKey = ResourceProcessor.SYNC_PREFIX + DrillProviderContract.CONTENT_URI.toString();
		      // commit writes to disk before the upgrade returns. Removing the key has no effect
		      // if no sync of drills was ever stored.
		      SharedPreferences.Editor editor = preferences.edit();
		      editor.remove(lastSyncedKey);
		      editor.commit();
			}
		}
	}

}
