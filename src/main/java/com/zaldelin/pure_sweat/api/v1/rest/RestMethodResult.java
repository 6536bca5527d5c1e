/*
 * Carries the outcome of a RestMethod: a status code and message, plus either the parsed resource
 * or a map of error messages by key, depending on which constructor was used. Whichever of the two
 * is not supplied stays null.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

import java.util.List;
import java.util.Map;

public class RestMethodResult<T extends Resource> {

    private int mStatusCode = 0;
    private String mStatusMsg;
    private Map<String, List<String>> mErrors;
    private T mResource;

    public RestMethodResult(int statusCode, String statusMsg) {
        mStatusCode = statusCode;
        mStatusMsg = statusMsg;
    }

    public RestMethodResult(int statusCode, String statusMsg, T resource) {
        mStatusCode = statusCode;
        mStatusMsg = statusMsg;
        mResource = resource;
    }

    public RestMethodResult(int statusCode, String statusMsg, Map<String, List<String>> errors) {
        mStatusCode = statusCode;
        mStatusMsg = statusMsg;
        mErrors = errors;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMsg() {
        return mStatusMsg;
    }

    public T getResource() {
        return mResource;
    }

    /**
     * Only 200 and 201 count as success, so a 204 returns false.
     */
    public boolean isSuccess() {
        return mStatusCode == 200 || mStatusCode == 201;
    }

    public Map<String, List<String>> getErrors() {
        return mErrors;
    }

}
