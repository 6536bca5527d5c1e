/*
 * Renders a cursor of completed drills as rows showing each drill's name, with a category header
 * above the first row of each run of equal categories. It inflates its own row layout and reads
 * columns straight from the base adapter's cursor, so headers group correctly only when rows
 * arrive ordered by category.
 */
package com.zaldelin.pure_sweat.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;

public class CompletedDrillsCursorAdapter extends UuidCursorAdapter {

    public CompletedDrillsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_completed_drill, null, false);
        }

        View header = convertView.findViewById(R.id.list_item_header);
        TextView headerText = (TextView) convertView.findViewById(R.id.list_item_header_text);
        TextView nameText = (TextView) convertView.findViewById(R.id.list_item_text);

        mCursor.moveToPosition(position);
        int nameIndex = mCursor.getColumnIndex("name");
        String name = mCursor.getString(nameIndex);
        nameText.setText(name);

        String category = mCursor.getString(mCursor.getColumnIndex("category"));

        // Show a header only where the category changes
        if (position == 0) {
            header.setVisibility(View.VISIBLE);
            headerText.setText(category);
        } else {
            // Moves to the row before to compare categories, e.g. A, A, B gives headers on rows 0
            // and 2 only; the cursor is left there, but every call repositions it before reading.
            mCursor.moveToPosition(position - 1);
            String pcategory = mCursor.getString(mCursor.getColumnIndex("category"));
            if (!pcategory.equals(category)) {
                header.setVisibility(View.VISIBLE);
                headerText.setText(category);
            } else {
                header.setVisibility(View.GONE);
            }
        }


        return convertView;
    }
}
