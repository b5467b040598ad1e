/*
 * Drives GameService's Twitter and Facebook calls through a new GameHost and checks the engine
 * callbacks they end in, each waited for by name through host.await. Request ids go in as ints and
 * come back as the callback's first argument, a long, followed by a success flag and any payload.
 * A successful Facebook connect is simulated in two steps: loggedIn opens the active session with
 * a token, then the FacebookImpl read out of GameService reports a user id. The tests on stored
 * tokens write the preferences directly.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;

import com.dalbelio.facebook.FacebookImpl;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.facebook.AccessToken;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Neither Twitter nor Facebook can be reached from here: every request ends in failure. */
@RunWith(RobolectricTestRunner.class)
public class TwitterFacebookTest {
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost();
	}

	@Test
	public void twitterRequestsEndInTheirCallbacks() throws Exception {
		GameService service = host.service();
		assertNotNull(GameService.getTwitterInstance());
		service.connectTwitter(1);
		// The failed connect reports id 1 as 1L, then false, then null in the third slot.
		assertArrayEquals(new Object[] { 1L, false, null }, host.await("connectTwitterCallback"));
		service.shareTwitter("Playing", 2);
		assertArrayEquals(new Object[] { 2L, false }, host.await("shareTwitterCallback"));
		// Only the id and the false flag are checked; the rest of the answer is left open.
		service.checkFollowTwitter("dalbelio", 3);
		Object[] follow = host.await("checkFollowTwitterCallback");
		assertEquals(3L, follow[0]);
		assertEquals(false, follow[1]);
	}

	@Test
	public void connectAndShareGoesOnToShareInsteadOfReportingTheConnect() throws Exception {
		// Connect-and-share reports only the share: no connectTwitterCallback is recorded, and the
		// sharing flag is clear afterwards.
		host.service().connectAndShareTwitter("Playing", 4);
		assertArrayEquals(new Object[] { 4L, false }, host.await("shareTwitterCallback"));
		assertTrue(OFAndroidApp.calls("connectTwitterCallback").isEmpty());
		assertFalse(GameService.getTwitterInstance().isSharing());
	}

	@Test
	public void aStoredTwitterTokenIsAConnectionUntilDisconnected() {
		GameService service = host.service();
		assertFalse(service.isConnectedTwitter());
		// The token and its secret are both stored before the connection is checked.
		service.setSharedPreferences("tokenTwitter", "token");
		service.setSharedPreferences("tokenSecretTwitter", "secret");
		assertTrue(service.isConnectedTwitter());
		// Disconnecting removes the stored token, which then reads back as null.
		service.disconnectTwitter();
		assertFalse(service.isConnectedTwitter());
		assertEquals(null, service.getSharedPreferences("tokenTwitter"));
	}

	@Test
	public void facebookLogsInAndItsGraphRequestsEndInTheirCallbacks() throws Exception {
		GameService service = host.service();
		service.connectFacebook(1);
		// connectFacebook starts the Facebook SDK's login screen for result; the test never
		// answers it.
		Intent login = shadowOf(host.activity.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());

		service.shareFacebook("{\"message\":\"Playing\",\"picture\":\"https://example.org/p.png\",\"link\":\"https://example.org\"}", 2);
		assertArrayEquals(new Object[] { 2L, false }, host.await("shareFacebookCallback"));
		service.checkLikeFacebook("https://example.org/page", 3);
		// The like check fails with "invalid link" as its third argument.
		assertArrayEquals(new Object[] { 3L, false, "invalid link" }, host.await("checkLikeFacebookCallback"));
		service.createUserIdFacebook(4);
		// Creating the user id with no login reports empty strings for both the id and the token.
		assertArrayEquals(new Object[] { 4L, false, "", "" }, host.await("connectFacebookCallback"));
	}

	/** The login ended: the active session is open with a token. */
	private static void loggedIn() {
		// Opens the SDK's active session with the token "token"; every other value of the token is
		// left null.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("token", null, null, null, null), null);
	}

	/** The game's FacebookImpl, which hears the user id that the "me" request answers. */
	private static FacebookImpl facebook() throws Exception {
		// mFacebookImpl is a private static field, so it is read by reflection with a null target.
		Field impl = GameService.class.getDeclaredField("mFacebookImpl");
		impl.setAccessible(true);
		return (FacebookImpl) impl.get(null);
	}

	@Test
	public void aFacebookConnectStaysConnectedAndGoesOnToAHeldShare() throws Exception {
		GameService service = host.service();
		service.connectFacebook(501);
		loggedIn();
		// Reporting the user id after the login completes the connect: the callback carries 501,
		// true, the user id and the session's token.
		facebook().connectCallback("100001");
		assertArrayEquals(new Object[] { 501L, true, "100001", "token" }, host.await("connectFacebookCallback"));
		assertTrue(service.isConnectedFacebook());
		assertEquals("100001", service.getStoredUserIdFacebook());
		assertTrue(Session.getActiveSession().isOpened());

		// A second login during connect-and-share goes on to the share rather than reporting a
		// second connect, so connectFacebookCallback stays at one call.
		service.connectAndShareFacebook("{\"message\":\"Playing\",\"picture\":\"https://example.org/p.png\",\"link\":\"https://example.org\"}", 502);
		loggedIn();
		facebook().connectCallback("100001");
		assertArrayEquals(new Object[] { 502L, false }, host.await("shareFacebookCallback"));
		assertEquals(1, OFAndroidApp.calls("connectFacebookCallback").size());
		assertFalse(facebook().isSharing());
	}

	@Test
	public void facebookDisconnectClearsTheTokenAndSaveStateKeepsTheSession() {
		GameService service = host.service();
		// A stored facebookAccessToken by itself counts as connected.
		service.setSharedPreferences("facebookAccessToken", "token");
		assertTrue(service.isConnectedFacebook());
		service.disconnectFacebook();
		assertFalse(service.isConnectedFacebook());

		Bundle state = new Bundle();
		// Saving state after the pause puts the Facebook session's keys, which contain
		// "com.facebook", into the bundle.
		host.activity.pause().saveInstanceState(state);
		host.deliver();
		assertTrue(new ArrayList<String>(state.keySet()).toString().contains("com.facebook"));
	}
}
