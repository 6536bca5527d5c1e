/*
 * Renders a cursor of drill runs as rows of the run's finish date and a score formatted by the
 * drill's data type. Only the first row shows a header, holding that row's "name" column, so the
 * whole list sits under one title. Each read first moves the base adapter's cursor to the row's
 * position, and the score helper reads from wherever getView left it.
 */
package com.zaldelin.pure_sweat.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;

import java.text.DateFormat;
import java.util.Date;

public class DrillRunsCursorAdapter extends UuidCursorAdapter {

    public DrillRunsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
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
        int finishedAtIndex = mCursor.getColumnIndex("finished_at");
        Long finishedAt = mCursor.getLong(finishedAtIndex);
        // finished_at is stored in seconds
        Date date = new Date(finishedAt * 1000);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        String dateStr = df.format(date);
        nameText.setText(dateStr);

        String score = getFormattedScore();
        scoreText.setText(score);

        String name = mCursor.getString(mCursor.getColumnIndex("name"));

        // Every row after the first hides its header.
        if (position == 0) {
            header.setVisibility(View.VISIBLE);
            headerText.setText(name);
        } else {
            header.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Reads the current cursor row, so getView must position the cursor first. Lifting gives
     * weight to two decimals in the default locale, then sets and reps, e.g. 60.5, 3, 10 gives
     * "60.50/3/10"; quantitative shows the "number" column alone; shooting shows makes over
     * "number" as attempts, e.g. "7/10"; any other type is read as seconds, e.g. 125 gives
     * "02:05".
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
