package com.zaldelin.pure_sweat.helpers;

/**
 * Called with the key of the row that was drilled into: an age, category or subcategory.
 */
public interface OnDrillDownListener {
    public void onDrillDown(String key);
}
