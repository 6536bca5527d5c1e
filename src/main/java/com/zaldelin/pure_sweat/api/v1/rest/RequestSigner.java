/*
 * Contract for an object that applies authorization to a given Request.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

public interface RequestSigner {

    public void authorize(Request request);
}
