/*
 * Lets the user pick a drill category and then a drill from two spinners, both filled by
 * CursorLoaders from the drill content provider. Loader 0 loads categories when the dialog is
 * built. Picking a category stores its _id, enables the drill spinner and re-creates loader 1
 * scoped to that category. Picking a drill, or the first row of a newly loaded drill list, sets
 * the chosen drill id and name. The positive button passes these to the DrillAddedListener, and
 * loadDrills is requested from the service helper when the dialog is created.
 */
package com.zaldelin.pure_sweat.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

public class DrillSelectorDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private DrillAddedListener mDrillAddedListener;
    private Spinner mCategorySpinner;
    private Spinner mDrillSpinner;
    private CursorAdapter mCategoryAdapter;
    private CursorAdapter mDrillAdapter;

    private PuresweatServiceHelper mPuresweatServiceHelper;
    private String mSelectedDrillId;
    private String mSelectedDrillName;
    private String mSelectedCategory;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_select_drill, null);
        mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(getActivity());


        // set up category spinner
        mCategorySpinner = (Spinner) v.findViewById(R.id.drill_category_spinner);
        // Category rows show their _id column as the label, and the same value becomes
        // mSelectedCategory.
        String[] from = new String[]{"_id"};
        int[] to = new int[]{android.R.id.text1};
        mCategoryAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item, null,
                from, to, 0);
        mCategorySpinner.setAdapter(mCategoryAdapter);
        mCategorySpinner.setPrompt("Choose Category");
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = mCategoryAdapter.getCursor();
                // Reads the row at the spinner's position from the cursor that onLoadFinished
                // swapped in for loader 0.
                cursor.moveToPosition(position);
                mSelectedCategory = cursor.getString(cursor.getColumnIndex("_id"));
                mDrillSpinner.setEnabled(true);

                // destroy the current drill loader
                getLoaderManager().destroyLoader(1);

                // start a new drill loader to restart the loader
                getLoaderManager().initLoader(1, null, DrillSelectorDialogFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // set up drill spinner
        mDrillSpinner = (Spinner) v.findViewById(R.id.drill_spinner);
        String[] dfrom = new String[]{"name"};
        int[] dto = new int[]{android.R.id.text1};
        mDrillAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item, null,
                dfrom, dto, 0);
        mDrillSpinner.setAdapter(mDrillAdapter);
        // Disabled until a category is chosen, because before that loader 1 has no category to
        // scope its query.
        mDrillSpinner.setEnabled(false);
        mDrillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = mDrillAdapter.getCursor();
                cursor.moveToPosition(position);
                // Replaces the first-row default set in onLoadFinished when the user picks another
                // drill.
                mSelectedDrillId = cursor.getString(cursor.getColumnIndex("_id"));
                mSelectedDrillName = cursor.getString(cursor.getColumnIndex("name"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setView(v)
                .setPositiveButton(R.string.add_to_workout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // If no drill list has loaded rows yet, the listener receives null for
                        // both id and name.
                        if (mDrillAddedListener != null) {
                            mDrillAddedListener.onDrillAdded(mSelectedDrillId, mSelectedDrillName);
                        }
                    }
                });

        // loader 0 loads categories, loader 1 loads the drills of the selected category
        getLoaderManager().initLoader(0, null, this);
        mPuresweatServiceHelper.loadDrills();
        return builder.create();
    }

    public void setDrillAddedListener(DrillAddedListener drillAddedListener) {
        this.mDrillAddedListener = drillAddedListener;
    }

    public interface DrillAddedListener {
        public void onDrillAdded(String drillId, String drillName);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // Id 0 queries every category column with no filter. Any other id is treated as the drill
        // query.
        if (id == 0) {
            return new CursorLoader(getActivity(),
                    DrillProviderContract.CATEGORIES_CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
        }
        else {

            // Only _id and name are needed: _id for the selection, and name for the spinner label
            // and the listener.
            String[] projection = {
                    "_id",
                    "name"
            };

            // The URI uses mSelectedCategory as it is when the loader is created. This is why the
            // category listener re-creates loader 1 instead of reusing it.
            return new CursorLoader(getActivity(),
                    DrillProviderContract.buildCategoryScopedUri(mSelectedCategory),
                    projection,
                    null,
                    null,
                    null
                    );
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        if (cursorLoader.getId() == 0) {
            // swapCursor leaves the old cursor open, and the loader stays responsible for closing
            // its cursors.
            mCategoryAdapter.swapCursor(cursor);
        } else {
            mDrillAdapter.swapCursor(cursor);
            // A category without drills leaves the selection as it was.
            if (cursor.moveToFirst()) {
                // Preselects the first drill so the add button works even if the user never
                // touches the drill spinner. This matches the spinner's default first position.
                mSelectedDrillId = cursor.getString(cursor.getColumnIndex("_id"));
                mSelectedDrillName = cursor.getString(cursor.getColumnIndex("name"));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == 0) {
            // Drops the adapter's reference to a cursor the loader is about to close, so the
            // spinner never reads a closed cursor.
            mCategoryAdapter.swapCursor(null);
        } else {
            // destroyLoader(1) closes the drills cursor when another category is picked.
            mDrillAdapter.swapCursor(null);
        }
    }
}
