/*
 * Declares a pair of callbacks, each receiving the BackOverrideFragment involved, for when back
 * handling is hijacked and when it is released.
 */
package com.zaldelin.pure_sweat.helpers;

import com.zaldelin.pure_sweat.fragments.BackOverrideFragment;

public interface BackHijacker {
    public void onBackHijacked(BackOverrideFragment fragment);
    public void onBackReleased(BackOverrideFragment fragment);
}
