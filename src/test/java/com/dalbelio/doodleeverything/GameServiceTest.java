/*
 * Runs GameService and GameActivity under Robolectric through a GameHost and checks what the
 * engine receives, read from the recorded calls with last and OFAndroidApp.calls, plus what the
 * app logs and what Robolectric's shadows saw. The areas checked are lifecycle commands, touch and
 * back, the splash images, getters, resources, memory zips, HTTP, preferences, sounds, links,
 * old-save conversion, screen-lock flags and exits. Each test builds a fresh host in start;
 * building one clears the engine's call record and delivers the activity's first start intent,
 * which creates the service. Sound pool plays go through StreamSoundPool, which numbers streams
 * and records every play, pause, stop and volume change in its list.
 */
package com.dalbelio.doodleeverything;

import static com.dalbelio.doodleeverything.GameHost.last;
import static com.dalbelio.doodleeverything.GameHost.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbelio.openframeworks.OFAndroidApp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;


/**
 * Registers StreamSoundPool as the SoundPool shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameServiceTest.StreamSoundPool.class)
public class GameServiceTest {
	/** A SoundPool whose plays start numbered streams, as a device's do; it hears what reaches them. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Static and not cleared anywhere in this class, so the exact-list check in
		 * soundsAndMusicPlayFromTheAssets relies on no earlier test in the same run having reached
		 * the pool.
		 */
		static final List<String> heard = new ArrayList<String>();
		/**
		 * Incremented before it is returned, so the first play yields stream 1, the second 2, and
		 * no play yields 0.
		 */
		private static int streams = 0;

		/**
		 * Records the sound and the new stream, e.g. the first play of sound 0 adds "play 0 = 1"
		 * and returns 1.
		 */
		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
			heard.add("play " + soundID + " = " + ++streams);
			return streams;
		}

		@Implementation
		protected void pause(int streamID) {
			heard.add("pause " + streamID);
		}

		@Implementation
		protected void stop(int streamID) {
			heard.add("stop " + streamID);
		}

		/**
		 * Only the stream is recorded, not the levels, so a volume call shows as "volume 1"
		 * whatever its values.
		 */
		@Implementation
		protected void setVolume(int streamID, float left, float right) {
			heard.add("volume " + streamID);
		}
	}

	private GameHost host;
	/**
	 * The same path the service must pass to the engine's init, which the lifecycle test checks.
	 */
	private String filesDir;

	@Before
	public void start() {
		// A new host per test clears the engine's call record and starts the activity and service
		// afresh.
		host = new GameHost();
		filesDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/files";
	}

	@Test
	public void everyLifecycleCommandReachesTheServiceAndTheEngine() {
		assertArrayEquals(new Object[] { filesDir }, last("init"));
		assertTrue(new File(filesDir).isDirectory());
		assertTrue(logged("GSNImpl", "onStart"));
		assertEquals(1, OFAndroidApp.calls("resume").size());

		// Request code 7 and result code 3 below must both reach the store, as the
		// "handleActivityResult 7 3" log shows.
		host.activity.get().startActivityForResult(new Intent("x"), 7);
		shadowOf(host.activity.get()).receiveResult(new Intent("x"), 3, new Intent());
		// Pausing and saving state must produce the service's onSaveInstanceState log checked
		// later.
		host.activity.pause().saveInstanceState(new Bundle());
		// A bonus check is a command of its own, not a stop.
		host.activity.get().startService(new Intent(host.activity.get(), GameService.class)
				.putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_FORCE_CHECK_BONUS));
		// Delivers the bonus command now, so the onStop check runs after the service has handled
		// it.
		host.deliver();
		assertFalse(logged("GSNImpl", "onStop"));
		// Ends the activity, delivers its last intents, then destroys the service; destroy must
		// then be the engine's final call.
		host.close();

		assertTrue(logged("DemoInApp", "handleActivityResult 7 3"));
		assertTrue(logged("GameService", "onSaveInstanceState"));
		assertTrue(logged("GSNImpl", "onStop"));
		assertTrue(logged("GameService", "onActivityDestroy"));
		assertEquals(1, OFAndroidApp.calls("destroy").size());
		// Each record holds the call's name at index 0, so this proves nothing reached the engine
		// after destroy.
		assertEquals("destroy", OFAndroidApp.CALLS.get(OFAndroidApp.CALLS.size() - 1)[0]);
	}

	@Test
	public void touchesAndBackReachTheEngine() {
		// The content view's first child is a group whose own first child receives the touches.
		View glView = ((ViewGroup) host.activity.get().findViewById(android.R.id.content)).getChildAt(0);
		glView = ((ViewGroup) glView).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Pointer 0 at (10, 20); the engine is expected to get the pointer id and the
			// coordinates as floats.
			glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 20, 0));
		}
		assertArrayEquals(new Object[] { 0, 10f, 20f }, last("touchDown"));
		assertArrayEquals(new Object[] { 0, 10f, 20f }, last("touchMoved"));
		assertArrayEquals(new Object[] { 0, 10f, 20f }, last("touchUp"));

		// Back must be consumed (true) and reach the engine exactly once.
		assertTrue(host.activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, OFAndroidApp.calls("backPressed").size());
	}

	@Test
	public void splashShowsTheCroppedPictureThenTheLineThenHides() {
		ViewGroup root = (ViewGroup) ((ViewGroup) host.activity.get().findViewById(android.R.id.content)).getChildAt(0);
		// The second child of the root group is the splash ImageView.
		ImageView splash = (ImageView) root.getChildAt(1);

		// A 1366×1024 picture is shown as a background whose width is kept and whose height is cut
		// to 768.
		host.service().showWaitScreen(1366, 1024, new int[1366 * 1024]);
		host.deliver();
		assertEquals(View.VISIBLE, splash.getVisibility());
		BitmapDrawable picture = (BitmapDrawable) splash.getBackground();
		assertEquals(1366, picture.getBitmap().getWidth());
		assertEquals(768, picture.getBitmap().getHeight());

		// The line goes to the image's drawable, separate from the background picture set above.
		host.service().showSplashLine(600, 40, new int[600 * 40]);
		host.deliver();
		assertEquals(600, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());

		// Hiding leaves the view INVISIBLE rather than gone and drops the background picture.
		host.service().hideWaitScreen();
		host.deliver();
		assertEquals(View.INVISIBLE, splash.getVisibility());
		assertNull(splash.getBackground());
	}

	@Test
	public void aTooSmallSplashIsNotShown() {
		ViewGroup root = (ViewGroup) ((ViewGroup) host.activity.get().findViewById(android.R.id.content)).getChildAt(0);
		// Only 4 pixels for a 1366×1024 size: an array shorter than width times height leaves no
		// background set.
		host.service().showWaitScreen(1366, 1024, new int[4]);
		host.deliver();
		assertNull(root.getChildAt(1).getBackground());
	}

	@Test
	public void gettersAnswerFromTheSettingsAndTheDevice() {
		GameService service = host.service();
		assertEquals("GOOGLE", service.getStore());
		assertEquals("ANDROID", service.getPlatform());
		assertEquals("doodle_devil", service.getGameID());
		assertEquals("dd", service.getShortGameID());
		assertEquals("1.0", service.getVersion());
		assertEquals("f2p", service.getVersionType());
		// The setter changes what the getter returns afterwards, from "f2p" to "full".
		service.setVersionType("full");
		assertEquals("full", service.getVersionType());
		assertEquals("US", service.getRegion());
		assertTrue(service.getSystemLocalizationList().startsWith("EN "));
		assertTrue(service.getDeviceDesc().contains("("));
		assertTrue(service.getReviewUrl().endsWith("id=com.dalbelio.doodlegod_ifree_phone"));
		assertTrue(service.getFullMarketLink().startsWith("market://"));
		// An unknown link gives an empty string, whereas an unknown setting below gives null.
		assertEquals("", service.getGameLink("no_such_link"));
		assertNull(service.getResourceString("no_such_setting"));
		// The id must be 1 to 32 lowercase hex digits.
		assertTrue(service.getUDID().matches("[0-9a-f]{1,32}"));
		assertEquals("com.dalbelio.doodlegod_ifree_phone", service.getPackage());
		assertNotNull(service.getApkFileName());
		assertFalse(service.isTablet());
		assertTrue(service.isCanSendMail());
		assertTrue(service.supportsLocalNotifications());
		assertFalse(service.supportsRemoteNotifications());
		assertTrue(service.hasInAppSupport());
		assertFalse(service.isExternalInAppSystem());
		assertTrue(service.haveAd());
		assertTrue(service.isTwitterSupport());
		assertTrue(service.isFacebookSupport());
	}

	@Test
	public void memoryIsFlushedBelowTheNeededFreeMegabytes() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		ActivityManager manager = (ActivityManager) host.service().getSystemService(Context.ACTIVITY_SERVICE);
		// The threshold lies at 300 MiB: 299 × 1048576 available bytes asks for a flush, exactly
		// 300 × 1048576 does not.
		info.availMem = 299L * 1048576;
		shadowOf(manager).setMemoryInfo(info);
		assertTrue(host.service().isFlushMemory());
		info.availMem = 300L * 1048576;
		shadowOf(manager).setMemoryInfo(info);
		assertFalse(host.service().isFlushMemory());
	}

	@Test
	public void resourcesComeFromTheAssetsOrTheFilesFolder() throws Exception {
		// The callback carries the request id widened to a long (5 becomes 5L), the bytes and
		// their length.
		host.service().loadResource("splash/splash_layout.xml", 5);
		Object[] call = last("loadResourceCallback");
		assertEquals(5L, call[0]);
		assertTrue(new String((byte[]) call[1], StandardCharsets.UTF_8).contains("<splash"));
		assertEquals(((byte[]) call[1]).length, call[2]);

		Files.write(new File(filesDir, "save.txt").toPath(), "saved".getBytes());
		// A path that starts with the files folder minus its leading slash is read from that
		// folder, not from the assets.
		host.service().loadResource(filesDir.substring(1) + "/save.txt", 6);
		assertEquals("saved", new String((byte[]) last("loadResourceCallback")[1]));

		host.service().loadResource("splash/missing.xml", 7);
		// A missing resource still calls back, with length 0.
		assertEquals(0, last("loadResourceCallback")[2]);

		// listDir answers a JSON array of the names it finds, for assets and the files folder
		// alike.
		assertEquals("[\"splash_layout.xml\"]", host.engine("listDir", "splash"));
		assertEquals("[\"save.txt\"]", host.engine("listDir", filesDir.substring(1)));
	}

	/** The entries of the zip that the engine took last, each with its text. */
	private static Map<String, String> takenZip() throws Exception {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		// The engine's latest callbackMemoryZipTake holds the zip bytes as its first argument.
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream((byte[]) last("callbackMemoryZipTake")[0]));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return entries;
	}

	@Test
	public void aMemoryZipHoldsTheDecodedEntriesAddedSinceTheLastTake() throws Exception {
		// Each entry is given as a name and Base64 text, and adding answers true.
		assertEquals(true, host.engine("addInZipFile", "save/slot1.dat", "c2xvdA=="));
		assertEquals(true, host.engine("addInZipFile", "meta.txt", "Y2xvdWQgYmFja3VwIOKckw=="));
		host.engine("takeAwayData");
		// The first take holds both entries decoded; the second holds only the one added after it,
		// so a take empties the memory zip.
		assertEquals(Map.of("save/slot1.dat", "slot", "meta.txt", "cloud backup \u2713"), takenZip());
		assertEquals(true, host.engine("addInZipFile", "save.txt", "c2F2ZQ=="));
		host.engine("takeAwayData");
		assertEquals(Map.of("save.txt", "save"), takenZip());

		// createZipFile writes an empty zip in the files folder, and removeZipFile deletes it.
		assertEquals(true, host.engine("createZipFile", "backup.zip"));
		try (ZipFile empty = new ZipFile(new File(filesDir, "backup.zip"))) {
			assertEquals(0, empty.size());
		}
		assertEquals(true, host.engine("removeZipFile", "backup.zip"));
		assertFalse(new File(filesDir, "backup.zip").exists());
	}

	@Test
	public void httpRequestsComeBackAsCodeAndBase64Body() throws Exception {
		// Port 0 lets the system pick a free port; the handler echoes method, URI, the X-Game and
		// Content-Type headers and the body, answering 201.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] request = exchange.getRequestBody().readAllBytes();
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("X-Game") + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " " + new String(request)).getBytes();
			exchange.sendResponseHeaders(201, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			// This local shadows the host field, hence this.host in the requests below; after the
			// try block the name means the field again.
			String host = "127.0.0.1:" + server.getAddress().getPort();
			// A request with no method is sent as GET, and the answer is JSON holding the status
			// code and the body in Base64.
			JSONObject get = new JSONObject(this.host.service().httpSubmitRequest(
					"{\"protocol\":\"http://\",\"host\":\"" + host + "\",\"url\":\"/scores?top=1\"}"));
			assertEquals(201, get.getInt("code"));
			// No X-Game header reads as "null", Content-Type defaults to text/plain, and the body
			// is empty.
			assertEquals("GET /scores?top=1 null text/plain ", new String(Base64.decode(get.getString("body"), Base64.DEFAULT)));

			// Method 2 is sent as POST, headers pass through, and the Base64 body is decoded
			// before sending.
			JSONObject post = new JSONObject(this.host.service().httpSubmitRequest("{\"method\":2,\"protocol\":\"http://\",\"host\":\""
					+ host + "\",\"url\":\"/save\",\"headers\":{\"X-Game\":\"dd\",\"Content-Type\":\"application/json\"},\"body\":\""
					+ Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP) + "\"}"));
			assertEquals("POST /save dd application/json {}", new String(Base64.decode(post.getString("body"), Base64.DEFAULT)));
		} finally {
			server.stop(0);
		}
		// A protocol that is not a URL scheme gives an empty string instead of JSON.
		assertEquals("", host.service().httpSubmitRequest("{\"protocol\":\"nothing\"}"));
	}

	@Test
	public void sharedPreferencesKeepValuesAndNullRemoves() {
		host.service().setSharedPreferences("level", "7");
		assertEquals("7", host.service().getSharedPreferences("level"));
		// Setting null removes the key, so the getter returns null rather than a stored value.
		host.service().setSharedPreferences("level", null);
		assertNull(host.service().getSharedPreferences("level"));
	}

	@Test
	public void soundsAndMusicPlayFromTheAssets() throws Exception {
		AndroidSound sound = host.service().getAndroidSound();
		int click = sound.addSound("sounds/placeholder.wav");
		// Adding the same path twice gives the same id.
		assertEquals(click, sound.addSound("sounds/placeholder.wav"));
		// Played before the pool's load finishes, the sound is held back and reaches the pool once
		// onLoadComplete arrives, which is why "play 0 = 1" appears only once.
		sound.play(click);
		assertFalse(sound.isPlaying(click));
		sound.onLoadComplete(null, 0, 0); // the pool's load finished
		assertTrue(sound.isPlaying(click));
		sound.setVolume(click, 0.5f);
		sound.pause(click);
		assertFalse(sound.isPlaying(click));
		// The second play starts stream 2, so stop targets stream 2 rather than stream 1.
		sound.play(click);
		sound.stop(click);
		assertFalse(sound.isPlaying(click));
		assertEquals(List.of("play 0 = 1", "volume 1", "pause 1", "play 0 = 2", "stop 2"), StreamSoundPool.heard);
		// A sound whose asset is missing, pushed out of the queue by ten others, plays again.
		int missing = sound.addSound("sounds/missing.wav");
		sound.play(missing);
		for (int i = 0; i < 10; i++) {
			sound.play(sound.addSound("sounds/missing" + i + ".wav"));
		}
		sound.play(missing);

		// Every source gets a 1000 ms duration and no preparation delay, so the player can prepare
		// and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Player music = host.service().createPlayer("sounds/placeholder.wav", 9);
		music.setVolume(0.5f);
		music.play();
		assertTrue(music.isPlaying());
		music.pause();
		assertFalse(music.isPlaying());
		// A missing asset gives no player at all.
		assertNull(host.service().createPlayer("sounds/missing.wav", 10));
	}

	@Test
	public void linksOpenTheBrowserTheNookShopOrTheMail() {
		host.service().openBrowserWithUrl("https://example.org/game");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/game", browser.getDataString());

		// A JSON string naming a store and an ean opens that store's details action with the ean
		// as an extra instead of a browser.
		host.service().openBrowserWithUrl("{\"store\":\"nook\",\"ean\":\"2940000\"}");
		Intent nook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", nook.getAction());
		assertEquals("2940000", nook.getStringExtra("product_details_ean"));

		// The mail intent comes wrapped in a chooser and is read back from its EXTRA_INTENT.
		host.service().sendMail("help@example.org", "Hi", "Text");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertArrayEquals(new String[] { "help@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void oldSavesOfDoodleDevilAreConverted() throws Exception {
		// An absolute folder of another package, created so the conversion has somewhere to write.
		File oldDir = new File("/data/data/com.dalbelio.doodledevil/files/");
		oldDir.mkdirs(); // the old game's folder, as on a device that had it
		// The old save in default preferences; element 1 is empty to show that empty names are
		// dropped.
		PreferenceManager.getDefaultSharedPreferences(host.service()).edit()
				.putBoolean("save_config", true).putInt("music", 0).putInt("hint_timeout", 5).putInt("extra_hints", 3)
				.putInt("episode", 1).putInt("tap_points", 40)
				.putInt("found_elements_save.txt_el_count", 3).putString("found_elements_save.txt_element_0", "Fire")
				.putString("found_elements_save.txt_element_1", "").putString("found_elements_save.txt_element_2", "Sin")
				.commit();
		try {
			host.engine("convertOldSaveDD");
			// Each kept element is written on a line of its own.
			assertEquals("Fire\nSin\n", new String(Files.readAllBytes(new File(oldDir, "found_elements_save.txt").toPath())));
			List<String> config = Files.readAllLines(new File(oldDir, "config.txt").toPath());
			// No sound key becomes "sound 1", extra_hints becomes hint_num, stored episode 1
			// becomes 2 with max_episode 2, tap_points becomes tap, and kick_cheaters 1 is added.
			assertTrue(config.contains("sound 1"));
			assertTrue(config.contains("music 0"));
			assertTrue(config.contains("hint_timeout 5"));
			assertTrue(config.contains("hint_num 3"));
			assertTrue(config.contains("episode 2"));
			assertTrue(config.contains("max_episode 2"));
			assertTrue(config.contains("tap 40"));
			assertTrue(config.contains("kick_cheaters 1"));
			// The preferences are emptied after conversion, which is what makes the second run
			// below a no-op.
			assertTrue(PreferenceManager.getDefaultSharedPreferences(host.service()).getAll().isEmpty());

			// the game has saved since: a second run finds nothing left to migrate
			Files.write(new File(oldDir, "config.txt").toPath(), "sound 1\nepisode 5\ntap 999\n".getBytes());
			host.engine("convertOldSaveDD");
			assertEquals("sound 1\nepisode 5\ntap 999\n", new String(Files.readAllBytes(new File(oldDir, "config.txt").toPath())));
		} finally {
			// Clears the folder's files even when an assertion failed; the folder itself stays.
			for (File file : oldDir.listFiles()) {
				file.delete();
			}
		}
	}

	@Test
	public void analyticsSessionFollowsResumeAndPause() {
		// The analytics log tag must show the session opened on resume and closed on pause.
		assertTrue(logged("TalkingDataGA", "onResume GameActivity"));
		host.activity.pause();
		assertTrue(logged("TalkingDataGA", "onPause GameActivity"));
	}

	@Test
	public void screenLockAndRestartSetTheFlags() {
		// The flags are static, so they are reset first; values from earlier tests must not decide
		// the outcome.
		GameUnlockReceiver.IS_LOCK = GameUnlockReceiver.IS_UNLOCK = GameUnlockReceiver.IS_NEED_RELOAD = false;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.deliver();
		assertTrue(GameUnlockReceiver.IS_LOCK);
		assertFalse(GameUnlockReceiver.IS_UNLOCK);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.deliver();
		assertTrue(GameUnlockReceiver.IS_UNLOCK);

		host.activity.pause().stop().restart();
		assertTrue(GameUnlockReceiver.IS_NEED_RELOAD);
		// Showing the wait screen clears the lock flag.
		host.service().showWaitScreen(2, 2, new int[4]);
		assertFalse(GameUnlockReceiver.IS_LOCK);
	}

	@Test
	public void exitGameEndsTheProcess() {
		host.service().exitGame();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void thePluginExitsLeaveThroughChinaMobileOrEndTheProcess() {
		// This exit finishes the activity and logs the exit without killing the process; exitGame1
		// does kill it.
		host.service().exitGame0();
		assertTrue(logged("GameInterface", "exit GameActivity"));
		assertTrue(host.activity.get().isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		host.service().exitGame1();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
