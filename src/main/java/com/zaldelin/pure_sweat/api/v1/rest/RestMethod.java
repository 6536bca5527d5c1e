/*
 * Runs one API operation with string parameters and returns a typed result.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

import java.util.Map;

public interface RestMethod<T extends Resource> {

    public RestMethodResult<T> execute(Map<String, String> parameters);
}
