package com.zaldelin.pure_sweat.helpers;

/**
 * longPressed lets a long press on a drill be handled differently from a tap.
 */
public interface OnSelectDrillListener {
    public void onSelectDrill(String drill, boolean longPressed);
}
