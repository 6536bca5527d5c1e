/*
 * Backs a drag-sortable list of Drill objects, rendering each as a BuilderDrillView and acting as
 * both the drag-sort listener and each row's action listener. The adapter keeps the list it was
 * given and edits it directly on drop and delete, then notifies the list view so rows redraw. An
 * edit-mode flag is pushed to every row on redraw, and info taps are forwarded as drill ids to an
 * optional listener.
 */
package com.zaldelin.pure_sweat.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.models.Drill;
import com.zaldelin.pure_sweat.views.BuilderDrillView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class DrillArrayAdapter extends ArrayAdapter<Drill> implements DragSortListView.DragSortListener, BuilderDrillView.OnDrillActionListener {
    private static final String TAG = "DrillArrayAdapter";
    private boolean mEditMode;
    private List<Drill> mDrillList;
    private OnDrillInfoListener mOnDrillInfoListener;

    public DrillArrayAdapter(Context context, int resource, List<Drill> objects) {
        super(context, resource, objects);
        mDrillList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drill drill = getItem(position);

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_builder_drill, null);
        }
        // The row is inflated with no parent, so layout params are set here to fill the width and
        // wrap the height.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        BuilderDrillView builderDrillView = (BuilderDrillView) convertView;
        builderDrillView.setEditMode(mEditMode);
        builderDrillView.setText(drill.getName());
        builderDrillView.setOnDrillActionListener(this);
        // Rows report actions by position, so it is reset on every bind; a recycled row would
        // otherwise report the index it had before.
        builderDrillView.setPosition(position);

        return convertView;
    }

    @Override
    public void drag(int from, int to) {
        Log.d(TAG, "DRAGGED");
    }

    @Override
    public void drop(int from, int to) {
        // Moves the entry from its place to the drop place. Items between them shift one place
        // towards where it came from.
        Drill drill = mDrillList.remove(from);
        // E.g. [A, B, C, D] dropped from 0 to 2 becomes [B, C, A, D].
        mDrillList.add(to, drill);
        notifyDataSetChanged();
    }

    @Override
    public void remove(int which) {
        Log.d(TAG, "REMOVED");
    }

    @Override
    public void onDeleteDrill(int position) {
        // Every later row's position drops by one; the notify redraws rows so the positions they
        // report are refreshed.
        mDrillList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onInfoDrill(int position) {
        Drill drill = mDrillList.get(position);
        if (mOnDrillInfoListener != null) {
            mOnDrillInfoListener.onDrillInfo(drill.getId());
        }
    }

    public void setOnDrillInfoListener(OnDrillInfoListener onDrillInfoListener) {
        mOnDrillInfoListener = onDrillInfoListener;
    }

    public void toggleEditMode() {
        // Flipping the flag redraws all rows, since getView applies it to each view.
        mEditMode = !mEditMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public interface OnDrillInfoListener {
        void onDrillInfo(String drillId);
    }
}
