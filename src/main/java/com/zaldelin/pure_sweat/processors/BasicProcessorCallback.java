/*
 * Receives the status code of a finished processor request.
 */
package com.zaldelin.pure_sweat.processors;

public interface BasicProcessorCallback {
	public void send(int status);
}
