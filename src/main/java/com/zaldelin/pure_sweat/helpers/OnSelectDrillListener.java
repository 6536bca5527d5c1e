package com.zaldelin.pure_sweat.helpers;

/**
 * allowNext tells whether another drill of the plan follows the selected one.
 */
public interface OnSelectDrillListener {
    public void onSelectDrill(String drillId, boolean allowNext);
}
