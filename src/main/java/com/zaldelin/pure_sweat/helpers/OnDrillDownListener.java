package com.zaldelin.pure_sweat.helpers;

/**
 * Called with the category string that was drilled into.
 */
public interface OnDrillDownListener {
    public void onDrillDown(String category);
}
