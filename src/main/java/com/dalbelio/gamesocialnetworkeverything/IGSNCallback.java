/*
 * A callback with no arguments and no result, for its caller to implement.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface IGSNCallback {
	public void callback();
}
