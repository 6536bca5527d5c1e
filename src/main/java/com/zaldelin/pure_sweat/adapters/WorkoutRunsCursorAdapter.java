/*
 * Renders a cursor of workout runs as rows holding a name and a score formatted by data type,
 * adding a category header where a row's category differs from the row before. The cursor comes
 * from the base adapter and is moved to each row's position before reading, so headers group
 * correctly only when rows arrive ordered by category.
 */
package com.zaldelin.pure_sweat.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;

public class WorkoutRunsCursorAdapter extends UuidCursorAdapter {

    public WorkoutRunsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_grouped_run, null, false);
        }

        View header = convertView.findViewById(R.id.list_item_header);
        TextView headerText = (TextView) convertView.findViewById(R.id.list_item_header_text);
        TextView nameText = (TextView) convertView.findViewById(R.id.list_item_text);
        TextView scoreText = (TextView) convertView.findViewById(R.id.list_item_score_text);

        mCursor.moveToPosition(position);
        int nameIndex = mCursor.getColumnIndex("name");
        String name = mCursor.getString(nameIndex);
        nameText.setText(name);

        String score = getFormattedScore();
        scoreText.setText(score);

        String category = mCursor.getString(mCursor.getColumnIndex("category"));

        // Show a header only where the category changes
        if (position == 0) {
            header.setVisibility(View.VISIBLE);
            headerText.setText(category);
        } else {
            // Compares with the row before, e.g. categories A, A, B give headers on rows 0 and 2
            // and none on row 1; the cursor stays on that earlier row, but each getView call
            // repositions it first.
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

    /**
     * Must be called while the cursor sits on the row being drawn, which is why getView calls it
     * before the category check moves the cursor. Lifting shows weight, sets and reps, e.g.
     * "60.50/3/10"; quantitative shows "number"; shooting shows makes over attempts taken from
     * "number", e.g. "7/10"; any other type is seconds split into minutes and seconds with no
     * hours, so 3600 shows "60:00".
     */
    private String getFormattedScore() {
        String datatype = mCursor.getString(mCursor.getColumnIndex("datatype"));
        String s;
        if (datatype.equals("lifting")) {
            Double weight = mCursor.getDouble(mCursor.getColumnIndex("weight"));
            Long sets = mCursor.getLong(mCursor.getColumnIndex("sets"));
            Long reps = mCursor.getLong(mCursor.getColumnIndex("reps"));
            s = String.format("%.2f", weight) + "/" + sets + "/" + reps;
        } else if (datatype.equals("quantitative")) {
            Long number = mCursor.getLong(mCursor.getColumnIndex("number"));
            s = number.toString();
        } else if (datatype.equals("shooting")) {
            Long attempts = mCursor.getLong(mCursor.getColumnIndex("number"));
            Long makes = mCursor.getLong(mCursor.getColumnIndex("makes"));
            s = makes + "/" + attempts;
        } else {
            Long time = mCursor.getLong(mCursor.getColumnIndex("time"));
            long minutes = time / 60;
            long seconds = time % 60;
            s = String.format("%02d:%02d", minutes, seconds);
        }

        return s;
    }
}
