package com.dalbelio.openframeworks;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the openFrameworks engine's Java entry points. The engine itself is native and not
 * here: every call that the game makes to it, and every native callback of GameService (through
 * the stand-in library doodle-everything), is recorded in {@link #CALLS} and printed.
 */
public class OFAndroidApp {
	private static final String TAG = "OFAndroidApp";

	/** One entry a call: the name first, then its arguments. */
	public static final List<Object[]> CALLS = new ArrayList<Object[]>();

	public static synchronized void record(String name, Object[] args) {
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		CALLS.add(call);
		StringBuilder text = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			text.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? ((byte[]) arg).length + " bytes" : arg);
		}
		Log.i(TAG, text.append(')').toString());
		System.out.println("engine: " + text);
	}

	/** The arguments of every recorded call of that name, oldest first. */
	public static synchronized List<Object[]> calls(String name) {
		List<Object[]> result = new ArrayList<Object[]>();
		for (Object[] call : CALLS) {
			if (call[0].equals(name)) {
				result.add(Arrays.copyOfRange(call, 1, call.length));
			}
		}
		return result;
	}

	public static void init(Object service, String dataPath) {
		record("init", new Object[] { dataPath });
	}

	public static void pause() {
		record("pause", new Object[0]);
	}

	public static void resume() {
		record("resume", new Object[0]);
	}

	public static void destroy() {
		record("destroy", new Object[0]);
	}

	public static void backPressed() {
		record("backPressed", new Object[0]);
	}

	public static void touchDown(int id, float x, float y) {
		record("touchDown", new Object[] { id, x, y });
	}

	public static void touchMoved(int id, float x, float y) {
		record("touchMoved", new Object[] { id, x, y });
	}

	public static void touchUp(int id, float x, float y) {
		record("touchUp", new Object[] { id, x, y });
	}
}
