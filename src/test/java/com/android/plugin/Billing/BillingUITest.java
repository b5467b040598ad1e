/*
 * Drives the payment chooser through Robolectric for each way to pay: SMS, Alipay with and without
 * its service, UnionPay, YeePay and Qmoney's return intent. Each test opens a fresh chooser from a
 * host activity and clicks its buttons by their position in the view tree. It then checks what the
 * shared callback recorded and whether the chooser finished. Alipay's answers arrive from a
 * background thread, so those tests pump the main looper until the answers come.
 */
package com.android.plugin.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.app.AlixPayService;
import com.unionpay.upomp.lthj.Info.UpompPayActivity;
import com.yeepay.android.plugin.YeepayPlugin;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.belvaren.PayManager.Util.PartnerInformation;
import org.belvaren.PayManager.Util.dip_px_Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingUITest {
	/**
	 * Everything the callback hears, in order, such as "started sms" or "succeeded Alipay".
	 */
	private final List<String> heard = new ArrayList<String>();
	private Activity host;

	@Before
	public void start() throws Exception {
		// as in a new process, where no chooser has been opened yet
		Field dialogHeight = BillingUI.class.getDeclaredField("dialogHeight");
		dialogHeight.setAccessible(true);
		// dialogHeight is private and static, so it takes reflection to reset; otherwise its value
		// would carry over between tests.
		dialogHeight.setInt(null, 270);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		BillingUI.setCallback(new PaymentCallback() {
			public void onPayStarted(String method) {
				heard.add("started " + method);
			}

			public void onPaySucceeded(String method) {
				heard.add("succeeded " + method);
			}

			public void onPayFailed() {
				heard.add("failed");
			}

			public void onPayCancelled() {
				heard.add("cancelled");
			}
		});
		// 12.5 yuan, so UnionPay expects 1250 fen.
		PartnerInformation.ProductPrice = "12.5";
		PartnerInformation.UnionOrderId = "U1";
		// Both payment screens answer unpaid unless a test says otherwise.
		UpompPayActivity.setPaid(false);
		AlixPayService.setPaid(false);
	}

	private ActivityController<BillingUI> open(boolean useUnionPay) {
		BillingUI.start(host, useUnionPay);
		// start only asks the host to open the chooser; the recorded intent then builds the
		// chooser through create, start and resume.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(BillingUI.class, intent).setup();
	}

	/** close, then SMS and Alipay, then UnionPay or YeePay */
	private static View[] buttons(BillingUI chooser) {
		// Relies on the chooser's layout: root child 0 is the close button, and child 1 holds two
		// rows of two buttons.
		ViewGroup root = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup content = (ViewGroup) root.getChildAt(1);
		ViewGroup first = (ViewGroup) content.getChildAt(0);
		ViewGroup second = (ViewGroup) content.getChildAt(1);
		return new View[] { root.getChildAt(0), first.getChildAt(0), first.getChildAt(1), second.getChildAt(0) };
	}

	/** Runs the main thread for up to ten seconds, until done says so. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms make ten seconds; a timeout returns quietly and leaves the caller's
		// asserts to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			// Runs queued main-thread work, such as messages a background thread posts to a
			// handler.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void waitToHear(int count) throws InterruptedException {
		waitUntil(() -> heard.size() >= count);
	}

	private static boolean alertSays(String text) {
		// Checks only the newest alert, so an earlier alert can't match.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text);
	}

	/**
	 * Both layouts must show four bitmap buttons, with the last one fully visible; it is drawn
	 * from UnionPay's art in one layout and from YeePay's in the other.
	 */
	@Test
	public void theChooserShowsItsArtAndUnionPayOrYeePayWhole() {
		for (boolean useUnionPay : new boolean[] { false, true }) {
			View[] buttons = buttons(open(useUnionPay).get());
			assertEquals(4, buttons.length);
			for (View button : buttons) {
				assertTrue(((BitmapDrawable) button.getBackground()).getBitmap().getWidth() > 0);
			}
			Rect shown = new Rect();
			buttons[3].getGlobalVisibleRect(shown);
			// Comparing the visible height with 110 dip catches a clipped last button.
			assertEquals(dip_px_Util.dip2px(host, 110), shown.height());
			String last = useUnionPay ? "sdk_yinlian_paybtn" : "sdk_yee_paybtn";
			assertEquals(BillingUI.getResourceId(host, last, "drawable"), shadowOf(buttons[3].getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * Close and back report cancelled, SMS reports only that it started, and all three close the
	 * chooser.
	 */
	@Test
	public void closeBackAndSmsTellTheCallbackAndClose() {
		BillingUI chooser = open(true).get();
		buttons(chooser)[0].performClick();
		assertTrue(chooser.isFinishing());
		chooser = open(true).get();
		chooser.onBackPressed();
		assertTrue(chooser.isFinishing());
		chooser = open(true).get();
		buttons(chooser)[1].performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(List.of("cancelled", "cancelled", "started sms"), heard);
	}

	/**
	 * With nothing answering Alipay's intent, an alert mentioning 支付宝 appears, only the start is
	 * heard, and the chooser stays open.
	 */
	@Test
	public void withoutTheAlipayServiceTheUserIsToldAndNothingIsPaid() {
		BillingUI chooser = open(true).get();
		buttons(chooser)[2].performClick();
		assertEquals(List.of("started alipay"), heard);
		assertTrue(alertSays("支付宝"));
		assertTrue(!chooser.isFinishing());
	}

	/** Alipay's service installed, and the merchant's keys set (Alipay's own public key being the merchant's here). */
	private void installAlipay(boolean paid) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// One 1024-bit pair fills both key fields, so signing and checking use matching keys.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		PartnerInformation.privatekey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
		PartnerInformation.publickey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		// Same action and package as MobileSecurePayer.serviceIntent.
		Intent intent = new Intent("com.alipay.android.app.IAlixPay").setPackage("com.alipay.android.app");
		ComponentName name = new ComponentName("com.alipay.android.app", AlixPayService.class.getName());
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = name.getPackageName();
		info.serviceInfo.name = name.getClassName();
		// Lets resolveService find the service; the next line makes binding this intent return the
		// service's binder.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name,
				Robolectric.setupService(AlixPayService.class).onBind(intent));
		AlixPayService.setPaid(paid);
	}

	@Test
	public void theSignedOrderGoesToAlipayAndItsAnswerComesBack() throws Exception {
		// The answer comes from the pay thread through a handler, hence waitToHear; unpaid ends in
		// cancelled, and paid, on the second chooser, gives succeeded Alipay as the fourth entry.
		installAlipay(false);
		BillingUI chooser = open(true).get();
		buttons(chooser)[2].performClick();
		waitToHear(2);
		assertEquals(List.of("started alipay", "cancelled"), heard);
		assertTrue(chooser.isFinishing());

		AlixPayService.setPaid(true);
		chooser = open(true).get();
		buttons(chooser)[2].performClick();
		waitToHear(4);
		assertEquals("succeeded Alipay", heard.get(3));
	}

	@Test
	public void anAlipayAnswerWithoutAlipaysSignatureIsNotPaid() throws Exception {
		installAlipay(true);
		// A fresh, unrelated public key makes the signature check fail, so an alert containing 篡改
		// appears and no result is reported.
		PartnerInformation.publickey = Base64.encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		BillingUI chooser = open(true).get();
		buttons(chooser)[2].performClick();
		waitUntil(() -> alertSays("篡改"));
		assertTrue(alertSays("篡改"));
		assertEquals(List.of("started alipay"), heard);
	}

	private String payWithUnionPay(boolean paid, boolean answers) {
		UpompPayActivity.setPaid(paid);
		BillingUI chooser = open(true).get();
		buttons(chooser)[3].performClick();
		ShadowActivity.IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals("U1", request.intent.getStringExtra("orderId"));
		assertEquals("1250", request.intent.getStringExtra("price"));
		ShadowActivity pay = shadowOf(Robolectric.buildActivity(UpompPayActivity.class, request.intent).setup().get());
		// answers set to false hands back no result data, as when the pay screen is left without
		// answering.
		shadowOf(chooser).receiveResult(request.intent, pay.getResultCode(), answers ? pay.getResultIntent() : null);
		assertTrue(chooser.isFinishing());
		return heard.get(heard.size() - 1);
	}

	@Test
	public void unionPayIsAskedForTheExactAmountInFen() {
		// Each yuan price must reach UnionPay as its exact fen string, whether it has two decimals
		// or is in whole yuan: "0.53" gives "53", and "3" gives "300".
		String[][] fen = { { "2.10", "210" }, { "0.53", "53" }, { "0.99", "99" }, { "3", "300" } };
		for (String[] price : fen) {
			PartnerInformation.ProductPrice = price[0];
			BillingUI chooser = open(true).get();
			buttons(chooser)[3].performClick();
			assertEquals(price[1], shadowOf(chooser).getNextStartedActivityForResult().intent.getStringExtra("price"));
		}
	}

	@Test
	public void unionPayAnswersArePaidFailedOrCancelled() {
		// Unpaid data means failed, paid data means succeeded Unionbank, and no data means
		// cancelled even when paid.
		assertEquals("failed", payWithUnionPay(false, true));
		assertEquals("succeeded Unionbank", payWithUnionPay(true, true));
		assertEquals("cancelled", payWithUnionPay(true, false));
		assertEquals("started unionbank", heard.get(0));
	}

	@Test
	public void yeePayOpensItsScreenAndItsResultClosesTheChooser() {
		BillingUI chooser = open(false).get();
		buttons(chooser)[3].performClick();
		ShadowActivity.IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
		// YeePay's result only closes the chooser; the callback hears nothing after started
		// yeepay.
		assertEquals(200, request.requestCode);
		assertEquals(YeepayPlugin.class.getName(), request.intent.getComponent().getClassName());
		assertNotNull(request.intent.getStringExtra("orderId"));
		ShadowActivity pay = shadowOf(Robolectric.buildActivity(YeepayPlugin.class, request.intent).setup().get());
		shadowOf(chooser).receiveResult(request.intent, pay.getResultCode(), null);
		assertTrue(chooser.isFinishing());
		assertEquals(List.of("started yeepay"), heard);
	}

	@Test
	public void qmoneysReturnIntentTellsTheCallback() {
		ActivityController<BillingUI> chooser = open(true);
		for (String result : new String[] { "1", "0", "2" }) {
			// Qmoney answers through a new intent: payResult "1" means succeeded, "0" cancelled
			// and "2" failed.
			chooser.newIntent(new Intent().putExtra("orderId", "Q1").putExtra("payResult", result));
		}
		// An intent without orderId reports nothing.
		chooser.newIntent(new Intent().putExtra("payResult", "1"));
		assertEquals(List.of("succeeded Qmoney", "cancelled", "failed"), heard);
	}
}
