package com.zaldelin.pure_sweat.providers;

import android.net.Uri;

/**
 * Constants for the authorizations provider. The "*" in CONTENT_ID_URI_PATTERN matches a single
 * path segment.
 */
public final class AuthorizationProviderContract
{
    public static final String AUTHORITY =
            "com.zaldelin.pure_sweat.providers.authorizations";

    public static final String CONTENT_URI_PATTERN =
            "authorizations";

    public static final String CONTENT_ID_URI_PATTERN =
            CONTENT_URI_PATTERN + "/*";

    static final String SCHEME = "content://";
    public static final String URI_PREFIX = SCHEME + AUTHORITY;

    public static final String TABLE_NAME = CONTENT_URI_PATTERN;

    public static final Uri CONTENT_URI =
            Uri.parse(URI_PREFIX + "/" + CONTENT_URI_PATTERN);

    /**
     * Constants only; no instances are created.
     */
    private AuthorizationProviderContract()
    {
    }
}
