package com.dalbelio.doodleeverything;

import android.content.Context;

/**
 * The game's settings, kept as string resources (res/values/settings.xml) and looked up by name.
 */
public class GameResource {
	private final Context mContext;

	public GameResource(Context context) {
		mContext = context;
	}

	/**
	 * @return the setting's value, or null when no setting has that name
	 */
	public String getString(String key) {
		int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
		return id == 0 ? null : mContext.getString(id);
	}
}
