/*
 * A callback with no arguments and no result, for its caller to implement.
 */
package com.dalbelio.iad;

public interface IAdsManagerCallback {
	public void callback();
}
