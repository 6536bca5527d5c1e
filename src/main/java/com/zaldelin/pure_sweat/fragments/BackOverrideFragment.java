/*
 * Contract for fragments that handle the back press themselves.
 */
package com.zaldelin.pure_sweat.fragments;

public interface BackOverrideFragment {

    public void onBackPressed();

}
