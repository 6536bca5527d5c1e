/*
 * Shows each name/value pair by its value alone: the base ArrayAdapter builds the row view and
 * keeps the whole pair as the item, so callers can still read the name through getItem.
 */
package com.zaldelin.pure_sweat.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.apache.http.NameValuePair;

/**
 * Lists name/value pairs, showing each pair's value; getItem returns the pair itself.
 */
public class NVPArrayAdapter extends ArrayAdapter<NameValuePair> {

    public NVPArrayAdapter(Context context, int resource, NameValuePair[] objects) {
        super(context, resource, objects);
    }

    /**
     * The resource layout must be a bare TextView for the cast to hold. This replaces the text the
     * base class set from the pair's toString with just the value.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }
}
