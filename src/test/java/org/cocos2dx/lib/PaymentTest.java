package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;

import com.flurry.android.FlurryAgent;
import com.tencent.mm.sdk.openapi.WXApi;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.FishingJoy2.FishingJoy2;
import org.cocos2dx.alipay.AlipayAdapter;
import org.cocos2dx.cmmm.CMMMAdapter;
import org.cocos2dx.egame.EgamePayAdapter;
import org.cocos2dx.game.ShadowNativeWrapper;
import org.cocos2dx.server.GameRoutes;
import org.cocos2dx.server.PayRoutes;
import org.cocos2dx.server.StandInServer;
import org.cocos2dx.unicom.UnicomAdapter;
import org.cocos2dx.unicom.UnipayPayResultHandler;
import org.cocos2dx.weixin.WeixinAdapter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * In-app purchases as the native game makes them (NativeWrapper's statics) once the game has
 * started on a phone whose SIM (IMSI) and apps choose the pay channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private FishingJoy2 game;

	@Before
	public void setUp() throws Exception {
		// Pay routes and game routes are reset for every test, so no order or product from an
		// earlier test is served.
		StandInServer.start(80);
		PayRoutes.install();
		GameRoutes.reset();
		ShadowNativeWrapper.reset();
		FlurryAgent.events.clear();
		forgetAdapters();
	}

	/** The hub keeps the adapters of an earlier start in this process. */
	private static void forgetAdapters() {
		// Cleared so the next start picks its channel from its own SIM and apps.
		for (String adapter : new String[] { "mCMMMAdapter", "mCUAdapter", "mCTAdapter", "mWeixinAdapter" }) {
			ReflectionHelpers.setStaticField(PaymentWrapper.class, adapter, null);
		}
	}

	@After
	public void tearDown() {
		// The paid flags go back to false, because every test relies on a first purchase that
		// fails.
		SMSPurchase.setPaid(false);
		Utils.setPaid(false);
		EgamePay.setPaid(false);
		WXApi.setPaid(false);
	}

	/** Starts the game on a phone with this SIM (null: none), with or without WeChat. */
	private void startGame(String imsi, boolean weChat) {
		if (weChat) {
			PackageInfo wechat = new PackageInfo();
			wechat.packageName = "com.tencent.mm";
			wechat.versionCode = 500;
			// The package also gets an ApplicationInfo with the same name. The installed WeChat
			// has version 500.
			wechat.applicationInfo = new ApplicationInfo();
			wechat.applicationInfo.packageName = wechat.packageName;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		}
		ActivityController<FishingJoy2> controller = Robolectric.buildActivity(FishingJoy2.class);
		// get() before setup() gives the activity before onCreate, so the IMSI, device id and
		// ANDROID_ID are in place when the game starts and reads them.
		TelephonyManager phone = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId(imsi);
		shadowOf(phone).setDeviceId("860000000000042");
		Settings.System.putString(controller.get().getContentResolver(), Settings.System.ANDROID_ID, "android42");
		game = controller.setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 x 20 ms, about 10 s, for payments answered off the main thread.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.call());
	}

	/** The pay callbacks the game got. */
	private static List<String> calls() {
		List<String> calls = new ArrayList<String>();
		// Iterates a copy, not the live list. Only callbacks starting with nativeDid are kept, the
		// login one included.
		for (String call : new ArrayList<String>(ShadowNativeWrapper.callbacks)) {
			if (call.startsWith("nativeDid")) {
				calls.add(call);
			}
		}
		return calls;
	}

	private List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(game.getApplication()).getShownToasts()) {
			// The toast text is read from its shadow's "text" field.
			texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(toast), "text")));
		}
		return texts;
	}

	@Test
	public void productDataThenAChinaMobilePurchase() {
		// IMSI prefix 46000 picks China Mobile (cmmm).
		startGame("460001234567890", false);
		NativeWrapper.startRequestLocation();
		idle();
		NativeWrapper.sendProductInfoToJava("GEM_PACK_9",
				"{\"gid\":\"GEM_PACK_9\",\"goodNum\":\"60\",\"goodPrice_cn\":\"7.0\",\"CMMMPayCode\":\"300000000099\"}");
		// Product data is only reported once product info was sent: nativeDidReceivedProducts
		// comes first.
		NativeWrapper.requestProductData("GEM_PACK_9", 1, 0);
		idle();
		NativeWrapper.addPayment("GEM_PACK_9");
		idle();
		SMSPurchase.setPaid(true);
		NativeWrapper.addPayment("GEM_PACK_9");
		idle();
		// no info sent: the product's info comes from the native game
		NativeWrapper.addPayment("COIN_PACK_1");
		idle();

		assertEquals(Arrays.asList("nativeDidReceivedProducts(GEM_PACK_9)", "nativeDidFailedTransaction(GEM_PACK_9)",
				"nativeDidCompleteTransaction(GEM_PACK_9)", "nativeDidCompleteTransaction(COIN_PACK_1)"), calls());
		// The event is built from the product info: goodNum 60 and goodPrice_cn 7.0 give "{60
		// gems=7.0}".
		assertEquals(Arrays.asList("Payment From CMMM {60 gems=7.0}", "Payment From CMMM {1000 coins=2.0}"),
				FlurryAgent.events);
	}

	@Test
	public void theSimChoosesTheCarrierAndWeChatServesTheRest() {
		// No SIM and no WeChat: no adapter, so payments fail and the product data request shows an
		// alert.
		startGame(null, false);
		assertNull(PaymentWrapper.getAdapter());
		NativeWrapper.addPayment("VIP30");
		NativeWrapper.requestProductData("VIP30", 1, 0);
		idle();
		assertEquals(Arrays.asList("nativeDidFailedTransaction(VIP30)"), calls());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Could not load the product data", shadowOf(alert).getTitle());

		startGame(null, true);
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// The adapter goes by the IMSI's first five digits. A prefix no carrier claims, like
		// 46099, falls to WeChat when it is installed.
		String[][] sims = { { "46000", "cmmm" }, { "46002", "cmmm" }, { "46007", "cmmm" }, { "46001", "China-Unicom-SMS" },
				{ "46003", "egame" }, { "46005", "egame" }, { "46011", "egame" }, { "46099", "Cyledor-Weixin" } };
		for (String[] sim : sims) {
			// Each SIM gets fresh adapters, so the result depends on that SIM alone.
			forgetAdapters();
			shadowOf(phone).setSubscriberId(sim[0] + "1234567890");
			CMMMAdapter.initialized();
			UnicomAdapter.initialized();
			EgamePayAdapter.initialized();
			WeixinAdapter.initialized();
			assertEquals(sim[0], sim[1], PaymentWrapper.getAdapter().getAdapterName());
		}
	}

	@Test
	public void chinaMobileResultCodes() {
		startGame("460021234567890", false);
		NativeWrapper.startRequestLocation();
		idle();
		// Billing not set up: the purchase fails with a toast. That failure is the first of the
		// seven callbacks below.
		CMMMAdapter.isInited = false;
		NativeWrapper.addPayment("VIP30");
		idle();
		assertEquals("Billing is not ready yet. Please try again shortly.", toasts().get(0));

		// 1001 and 1214 pay; any other code does not
		for (int code : new int[] { 1001, 1214, 1002, 1003, 1004, 0 }) {
			// Set before every code so each result is reported for VIP30.
			ReflectionHelpers.setStaticField(CMMMAdapter.class, "pendingProductId", "VIP30");
			CMMMAdapter.onBillingFinish(code);
		}
		idle();
		assertEquals(Arrays.asList("nativeDidFailedTransaction(VIP30)", "nativeDidCompleteTransaction(VIP30)",
				"nativeDidCompleteTransaction(VIP30)", "nativeDidFailedTransaction(VIP30)",
				"nativeDidFailedTransaction(VIP30)", "nativeDidFailedTransaction(VIP30)",
				"nativeDidFailedTransaction(VIP30)"), calls());
	}

	@Test
	public void aUnicomPurchaseAndItsResultCodes() {
		startGame("460011234567890", false);
		NativeWrapper.addPayment("VIP30");
		idle();
		Utils.setPaid(true);
		NativeWrapper.addPayment("VIP30");
		idle();
		NativeWrapper.addPayment("NO_SUCH_PRODUCT");
		idle();
		assertEquals(Arrays.asList("nativeDidFailedTransaction(VIP30)", "nativeDidCompleteTransaction(VIP30)",
				"nativeDidFailedTransaction(NO_SUCH_PRODUCT)"), calls());
		assertEquals(Arrays.asList("Payment failed", "Payment succeeded", "Payment failed"), toasts());
		// Each purchase logs two events, the request and then its result, so the results sit at
		// indexes 1, 3 and 5.
		assertTrue(FlurryAgent.events.get(0).startsWith("CUIAPAdapter addPayment {"));
		assertTrue(FlurryAgent.events.get(0).contains("ProductID=VIP30, ProductPrice=10.0"));
		assertTrue(FlurryAgent.events.get(1).endsWith("Result=Cancel}"));
		assertTrue(FlurryAgent.events.get(3).endsWith("Result=Success}"));
		assertTrue(FlurryAgent.events.get(5).endsWith("Result=Failed}"));

		// 15 and 9 pay; 3 (cancel), 2 (failed) and any other code do not
		ShadowNativeWrapper.callbacks.clear();
		for (int code : new int[] { 15, 9, 3, 2, 7 }) {
			ReflectionHelpers.setStaticField(UnicomAdapter.class, "currentProductId", "GEM_PACK_1");
			// The code in the second argument alone decides the result.
			new UnipayPayResultHandler(null).PayResult("CU002", code, "");
			idle();
		}
		assertEquals(Arrays.asList("nativeDidCompleteTransaction(GEM_PACK_1)", "nativeDidCompleteTransaction(GEM_PACK_1)",
				"nativeDidFailedTransaction(GEM_PACK_1)", "nativeDidFailedTransaction(GEM_PACK_1)",
				"nativeDidFailedTransaction(GEM_PACK_1)"), calls());
	}

	@Test
	public void anEgamePurchaseAndItsRetryAfterAFailedCharge() {
		startGame("460031234567890", false);
		NativeWrapper.requestProductData("VIP30", 1, 0);
		NativeWrapper.addPayment("VIP30");
		idle();
		EgamePay.setPaid(true);
		NativeWrapper.addPayment("VIP30");
		idle();
		// the product has no pay code yet: the charge fails and may be retried once it has one
		NativeWrapper.addPayment("NEW_PACK");
		idle();
		// The missing DXSMSKey arrives after the failed charge. The retry dialog then pays with
		// it.
		NativeWrapper.sendProductInfoToJava("NEW_PACK", "{\"gid\":\"NEW_PACK\",\"DXSMSKey\":\"DX009\"}");
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Payment failed", shadowOf(retry).getMessage());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("nativeDidReceivedProducts(VIP30)", "nativeDidFailedTransaction(VIP30)",
				"nativeDidCompleteTransaction(VIP30)", "nativeDidFailedTransaction(NEW_PACK)",
				"nativeDidCompleteTransaction(NEW_PACK)"), calls());

		NativeWrapper.addPayment("OTHER_PACK");
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("nativeDidFailedTransaction(OTHER_PACK)", calls().get(5));
		assertEquals(6, calls().size());
	}

	@Test
	public void weChatPayThroughThePayPlatform() throws Exception {
		// 46020 is no carrier's prefix, so with WeChat installed the purchase goes through WeChat.
		startGame("460201234567890", true);
		NativeWrapper.isOpenWeiXin(true);
		NativeWrapper.addPayment("GEM_PACK_1");
		// The order goes through the pay server off the main thread, so each step waits for its
		// callback.
		await(() -> calls().size() == 1);
		WXApi.setPaid(true);
		NativeWrapper.addPayment("VIP30");
		await(() -> calls().size() == 2);
		// WeChat gone by the time the order comes back: the payment fails
		shadowOf(game.getPackageManager()).deletePackage("com.tencent.mm");
		// WeChat is removed before this purchase, so it fails even though paid is set.
		NativeWrapper.addPayment("VIP30");
		await(() -> calls().size() == 3);

		assertEquals(Arrays.asList("nativeDidFailedTransaction(GEM_PACK_1)", "nativeDidCompleteTransaction(VIP30)",
				"nativeDidFailedTransaction(VIP30)"), calls());
		assertEquals(Arrays.asList("Payment failed", "Payment succeeded", "Payment failed"), toasts());
		List<String> orderTypes = new ArrayList<String>(PayRoutes.orders.values());
		// Only the last three orders are checked: each of them was recorded with type "65".
		assertEquals(Arrays.asList("65", "65", "65"), orderTypes.subList(orderTypes.size() - 3, orderTypes.size()));
	}

	@Test
	public void theHubAnswersAsItsAdapterDefines() {
		// Set before the start, so the Alipay adapter starts with it unset.
		AlipayAdapter.NetINIT = false;
		startGame("460201234567890", true);
		assertTrue(NativeWrapper.isSupportedAlipay());
		assertTrue(NativeWrapper.isSupportedWeixin());
		NativeWrapper.isOpenWeiXin(true);
		idle();
		assertTrue(PaymentWrapper.getState());

		NativeWrapper.afterLogin();
		// Turning the notice on only changes what is shown: networkReachable() still reports the
		// network as reachable.
		NativeWrapper.networkDisableNotify(true);
		idle();
		assertTrue(NativeWrapper.networkReachable());
		NativeWrapper.networkDisableNotify(false);
		NativeWrapper.networkUnReachableNotify();
		idle();
		assertEquals(Arrays.asList("nativeDidLoginSuccess()"), calls());
		assertEquals(Arrays.asList("Login succeeded", "Connection error. Please check your network.",
				"Connection error. Please check your network."), toasts());
		// The list holds WeChat and another app, and the answer is still false.
		assertFalse(NativeWrapper.isSmsMaybeBlocked("com.tencent.mm;com.example.blocker"));

		// No active network, so the hub reports it unreachable.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NativeWrapper.networkReachable());
		// Alipay is initialized again without a network, and then it is reported as unsupported.
		AlipayAdapter.initialized();
		assertFalse(NativeWrapper.isSupportedAlipay());
	}
}
