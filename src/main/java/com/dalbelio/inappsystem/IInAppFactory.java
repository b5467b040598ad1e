package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Builds a store's in-app system from the arguments that GameService gathers for that store.
 */
public interface IInAppFactory {
	public IInApp createImpl(HashMap<String, Object> args);
}
