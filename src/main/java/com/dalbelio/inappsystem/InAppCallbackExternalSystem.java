package com.dalbelio.inappsystem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The result of an external purchase screen ("opaque", "isBuy"); it travels to that screen as an
 * intent extra.
 */
public interface InAppCallbackExternalSystem extends Serializable {
	public void callback(HashMap<String, Object> args);
}
