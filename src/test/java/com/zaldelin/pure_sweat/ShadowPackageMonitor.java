/*
 * Robolectric shadow that makes register and unregister of the internal PackageMonitor class do
 * nothing, so code registering a monitor under Robolectric carries on with nothing attached. The
 * class is named by string with isInAndroidSdk false because it is not public SDK API.
 */
package com.zaldelin.pure_sweat;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's side of package monitoring, which Robolectric's package manager lacks: the share
 * menu's ShareActionProvider registers a monitor, and here nothing is there to report to it.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    /**
     * Nothing is registered here, so unregister has nothing to undo either.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
