/*
 * Keeps one reply in final fields set once. The body array is stored and returned as given,
 * without a copy, so a change made through getBody shows in every later call.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

import java.util.List;
import java.util.Map;

/**
 * A server reply as RestClient read it: status code, headers and the raw body.
 */
public class Response {

    private final int mStatus;
    private final Map<String, List<String>> mHeaders;
    private final byte[] mBody;

    public Response(int status, Map<String, List<String>> headers, byte[] body) {
        mStatus = status;
        mHeaders = headers;
        mBody = body;
    }

    public int getStatus() {
        return mStatus;
    }

    public byte[] getBody() {
        return mBody;
    }
}
