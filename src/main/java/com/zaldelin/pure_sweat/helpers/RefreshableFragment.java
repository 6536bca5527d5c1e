/*
 * Declares one no-argument method, refreshData, that implementers use to reload their data.
 */
package com.zaldelin.pure_sweat.helpers;

public interface RefreshableFragment {
    public void refreshData();
}
