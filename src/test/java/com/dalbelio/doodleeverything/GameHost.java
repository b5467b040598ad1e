package com.dalbelio.doodleeverything;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The Android system's part for the game under Robolectric, and no more: it creates GameActivity
 * (Robolectric has created the app) and delivers every intent that the activity sends with
 * startService to GameService, created on the first, then given each as a start command.
 */
public class GameHost {
	public final ActivityController<GameActivity> activity;
	public ServiceController<GameService> service;
	private int startId = 0;

	/** A new start: the engine's record begins empty. */
	public GameHost() {
		OFAndroidApp.CALLS.clear();
		Application app = RuntimeEnvironment.getApplication();
		// A device always has an ANDROID_ID, and the user granted the phone state.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity = Robolectric.buildActivity(GameActivity.class).setup();
		deliver();
	}

	public GameService service() {
		return service.get();
	}

	/** Runs the main thread's pending work and delivers the service intents sent so far. */
	public void deliver() {
		Intent intent;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent != null) {
				if (service == null) {
					service = Robolectric.buildService(GameService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, ++startId);
			}
		} while (intent != null);
	}

	/** The arguments of the engine's latest call of that name. */
	public static Object[] last(String engineCall) {
		List<Object[]> calls = OFAndroidApp.calls(engineCall);
		return calls.get(calls.size() - 1);
	}

	/** Whether the app logged that message under that tag. */
	public static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	/** Waits up to ten seconds, running the main thread, for the engine to hear that call. */
	public Object[] await(String engineCall) throws InterruptedException {
		for (int i = 0; i < 500 && OFAndroidApp.calls(engineCall).isEmpty(); i++) {
			deliver();
			Thread.sleep(20);
		}
		return OFAndroidApp.calls(engineCall).isEmpty() ? null : last(engineCall);
	}

	/** Calls a GameService method as the engine does through JNI, private ones too. */
	public Object engine(String name, Object... args) throws Exception {
		for (Method method : GameService.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(service(), args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Closes the game: the activity ends, then the system stops the service. */
	public void close() {
		activity.pause().stop().destroy();
		deliver();
		service.destroy();
	}
}
