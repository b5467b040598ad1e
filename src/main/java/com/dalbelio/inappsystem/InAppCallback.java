/*
 * Receives a result as a map from names to values; IInApp's requests put "opaque" in it.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

public interface InAppCallback {
	public void callback(HashMap<String, Object> args);
}
