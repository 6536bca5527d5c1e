package com.zaldelin.pure_sweat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
