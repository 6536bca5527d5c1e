/*
 * Receives a status code, a map of string lists, and an id.
 */
package com.zaldelin.pure_sweat.processors;

import java.util.List;
import java.util.Map;

public interface InsertionProcessorCallback {
  public void send(int status, Map<String, List<String>> errors, String id);
}
