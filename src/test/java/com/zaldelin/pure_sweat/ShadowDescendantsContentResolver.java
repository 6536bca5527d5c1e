/*
 * Robolectric shadow for ContentResolver: after the normal notifyChange, it also tells observers
 * registered on URIs beneath the changed one. It reads Robolectric's private observer list by
 * reflection and applies only where a test's Robolectric configuration lists this shadow.
 */
package com.zaldelin.pure_sweat;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Notifies content observers as Android does: besides the changed URI and its ancestors, the
 * observers registered below it hear of the change too (Robolectric's resolver leaves them out).
 */
@Implements(ContentResolver.class)
public class ShadowDescendantsContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        // The superclass first notifies observers of the URI itself and its ancestors, so the loop
        // below adds only strict descendants.
        super.notifyChange(uri, observer, flags);
        try {
            // Reading with get(null) means the field is static. If the field or the entries' uri
            // and observer fields are missing, the lookup throws and is rethrown below as
            // IllegalStateException.
            Field entries = ShadowContentResolver.class.getDeclaredField("contentObservers");
            entries.setAccessible(true);
            for (Object entry : (List<?>) entries.get(null)) {
                Field uriField = entry.getClass().getField("uri");
                Field observerField = entry.getClass().getField("observer");
                uriField.setAccessible(true);
                observerField.setAccessible(true);
                Uri registered = (Uri) uriField.get(entry);
                // A change to /plans reaches an observer on /plans/user/u7, because its path
                // starts with "/plans/", but not one on /plansx. The observer on /plans itself is
                // left to super. The observer receives the URI it registered, not the changed one.
                if (uri.getAuthority().equals(registered.getAuthority())
                        && registered.getPath().startsWith(uri.getPath() + "/")) {
                    ((ContentObserver) observerField.get(entry))
                            .dispatchChange(false, registered);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
