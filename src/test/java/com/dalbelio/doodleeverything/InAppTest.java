/*
 * Tests GameService's purchase paths under Robolectric: the store's prices, purchases, buys and
 * consumes, all read back as engine callbacks with last. It also checks the external store's
 * activity, and that the store is made when the service starts without an activity. start clears
 * the engine's record and sets the store unpaid before each test; InAppFactory.setPaid decides
 * whether buys succeed. close closes a host only when the test built one.
 */
package com.dalbelio.doodleeverything;

import static com.dalbelio.doodleeverything.GameHost.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalbelio.inappimpl.InAppFactory;
import com.dalbelio.inappimpl.InAppImpl;
import com.dalbelio.openframeworks.OFAndroidApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
	private GameHost host;

	@Before
	public void start() {
		// Cleared here as well, because the last test builds its service without a GameHost, which
		// would otherwise clear it.
		OFAndroidApp.CALLS.clear();
		// The paid setting is static, so it is reset to keep a paid test from leaking into the
		// next.
		InAppFactory.setPaid(false);
	}

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void theDemoStoreAnswersPricesPurchasesAndSellsNothingUnpaid() throws Exception {
		host = new GameHost();
		GameService service = host.service();
		assertTrue(service.isInAppEnabled());

		// A comma-separated id list gives a JSON object with one key per id, and the request id
		// comes back as a long.
		service.retrievePriceList("a,b", 5);
		Object[] prices = last("retrievePriceListCallback");
		JSONObject list = new JSONObject((String) prices[0]);
		assertTrue(list.has("a") && list.has("b") && list.length() == 2);
		assertEquals(5L, prices[1]);

		service.retrievePurchases(6);
		assertArrayEquals(new Object[] { "[]", 6L }, last("retrievePurchasesCallback"));

		GameUnlockReceiver.IS_NEED_RELOAD = false;
		service.buyInApp("a", 7);
		// An unpaid buy answers with the request id, an empty product, false and a reason, and
		// sets the reload flag, which is reset just before.
		assertArrayEquals(new Object[] { 7L, "", false, "Payment declined" }, last("buyInAppCallback"));
		assertTrue(GameUnlockReceiver.IS_NEED_RELOAD);

		service.consumeInApp("a", 8);
		// Consuming something not owned fails.
		assertEquals(false, last("consumeInAppCallback")[1]);
	}

	@Test
	public void aPaidPurchaseIsOwnedUntilConsumed() {
		host = new GameHost();
		GameService service = host.service();
		InAppFactory.setPaid(true);
		service.buyInApp("a", 7);
		assertArrayEquals(new Object[] { 7L, "a", true, "" }, last("buyInAppCallback"));
		service.retrievePurchases(6);
		assertEquals("[\"a\"]", last("retrievePurchasesCallback")[0]);
		service.consumeInApp("a", 8);
		assertArrayEquals(new Object[] { 8L, true, "" }, last("consumeInAppCallback"));
		// The purchase was consumed above, so a second consume fails.
		service.consumeInApp("a", 9);
		assertEquals(false, last("consumeInAppCallback")[1]);
	}

	@Test
	public void theExternalStoreAnswersNotBought() {
		host = new GameHost();
		// Starts the external purchase activity with request id 9 as a long extra and empty
		// service id and secret key.
		host.service().buyManaExternalInAppSystem(9);
		host.deliver();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InAppImpl.class.getName(), intent.getComponent().getClassName());
		assertEquals(9L, intent.getLongExtra("mOpaque", 0));
		assertEquals("", intent.getStringExtra("mIdService"));
		assertEquals("", intent.getStringExtra("mSecretKey"));
		// Running that activity reports to the engine that nothing was bought.
		Robolectric.buildActivity(InAppImpl.class, intent).setup();
		assertArrayEquals(new Object[] { 9L, false }, last("buyManaCallbackExternalInAppSystem"));
	}

	@Test
	public void withoutAnActivityTheStoreIsMadeOnTheFirstResume() {
		// Without an activity the store is not made, so in-app is off and a purchase query calls
		// nothing back.
		ServiceController<GameService> service = Robolectric.buildService(GameService.class).create();
		assertFalse(service.get().isInAppEnabled());
		service.get().retrievePurchases(1);
		assertTrue(OFAndroidApp.calls("retrievePurchasesCallback").isEmpty());

		Robolectric.buildActivity(GameActivity.class).setup();
		// Once an activity exists, a resume command makes the store.
		service.withIntent(new Intent().putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_ACTIVITY_RESUME)).startCommand(0, 1);
		assertTrue(service.get().isInAppEnabled());
	}
}
