package com.ck.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.AlipayClient;
import com.brirolix.android.mobilegamerechargemain.MobileGameRechargeMain;
import com.brirolix.android.mobilegamerechargeresult.MobileRecharging;
import com.brirolix.android.mobilegamerechargetool.Property;
import com.ck.android.app.alipay.PartnerConfig;
import com.ck.android.app.tools.CCUniqueID;
import com.ck.android.app.szf.BriroLixActivity;
import com.ck.android.app.upomp.CKUpompActivity;
import com.ck.wechat.app.ResultFlag;
import com.unionpay.upomp.UpompPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.cocos2dx.server.PayRoutes;
import org.cocos2dx.server.StandInServer;
import org.cocos2dx.server.StatsTunnelRoutes;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The pay platform SDK (its demo screen's buttons, its NetworkManager calls) and the phone-card
 * recharge screens it opens, against the stand-in pay and card servers.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPlatformTest {
	/**
	 * The demo activity, built and set up again for each test.
	 */
	private CKPayPlatformDemo demo;
	/**
	 * Every screen opened through next or open, so tearDown can cancel the Timer threads of any
	 * MobileRecharging among them.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();

	@Before
	public void setUp() throws Exception {
		// Tests that replace a route with StandInServer.route call PayRoutes.install() again to
		// restore the normal answers.
		StandInServer.start(80);
		PayRoutes.install();
		ActivityController<CKPayPlatformDemo> controller = Robolectric.buildActivity(CKPayPlatformDemo.class);
		// The device ID and Android ID are set before setup() so the activity sees them from
		// onCreate on. theDeviceIdIsKeptOnlyForThisDevice relies on the Android ID being
		// android42.
		TelephonyManager phone = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000042");
		Settings.System.putString(controller.get().getContentResolver(), Settings.System.ANDROID_ID, "android42");
		demo = controller.setup().get();
		// INIT is static and would carry over from an earlier test's init. It is cleared after
		// setup(), so the first alipay click of theDemoButtonsRunInitAlipayAndUnionPay gets the
		// not-initialised toast.
		CKPayPlatformDemo.INIT = false;
	}

	@After
	public void tearDown() {
		// The paid flags are static and outlive the test, so they go back to unpaid.
		// PayRoutes.install() undoes any route a test replaced.
		AlipayClient.setPaid(false);
		UpompPlugin.setPaid(false);
		PayRoutes.setCardPaid(false);
		PayRoutes.install();
		for (Activity screen : screens) {
			// Cancelling both Timers keeps the screen from polling into later tests.
			if (screen instanceof MobileRecharging) {
				((Timer) ReflectionHelpers.getField(screen, "timer")).cancel();
				((Timer) ReflectionHelpers.getField(screen, "timer1")).cancel();
			}
		}
	}

	/**
	 * Polls up to 500 times with 20 ms sleeps, about 10 s in all. Each round idles the main looper
	 * so posted toasts, results and handler messages run. The condition is checked once more at
	 * the end and fails the test if still false.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/**
	 * All toasts shown since the test began, in order, read from the shadow's text field. Counts
	 * taken from it are therefore running totals.
	 */
	private List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(demo.getApplication()).getShownToasts()) {
			texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(toast), "text")));
		}
		return texts;
	}

	/**
	 * toastsAfter is the total number of toasts expected so far, not the number this click adds.
	 * For example, the third click in a test waits for 3.
	 */
	private void click(int button, int toastsAfter) throws Exception {
		demo.findViewById(button).performClick();
		await(() -> toasts().size() == toastsAfter);
	}

	/** Opens the screen that from started last, as the system would. */
	private <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// The start can come after a network answer off the main thread, so it is awaited.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent from the queue, so a later call with the same
		// from sees the next start.
		T started = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
		screens.add(started);
		return started;
	}

	/** Hands the result a finished screen set to the screen that started it. */
	private static void answer(Activity to, Activity finished) {
		// Results are only handed over for a screen that has called finish().
		assertTrue(finished.isFinishing());
		// receiveResult takes the intent the request was started with. A bare Intent is used when
		// none was started for a result.
		shadowOf(to).receiveResult(shadowOf(to).peekNextStartedActivityForResult() == null ? new Intent()
				: shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// Lets work posted by onActivityResult, such as a toast, run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks up an id by its name among the screen package's resources.
	 */
	private static View view(Activity screen, String id) {
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	private static void type(Activity screen, String id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	@Test
	public void theDemoButtonsRunInitAlipayAndUnionPay() throws Exception {
		// Expected toasts in order: alipay before init, init, alipay unpaid, alipay paid, then the
		// UnionPay path.
		click(R.id.test_alipay, 1);
		click(R.id.test_init, 2);
		click(R.id.test_alipay, 3);
		AlipayClient.setPaid(true);
		click(R.id.test_alipay, 4);
		// After init, PartnerConfig.PARTNER equals the partner PayRoutes holds.
		assertEquals(PayRoutes.ALIPAY_PARTNER, PartnerConfig.PARTNER);

		UpompPlugin.setPaid(true);
		// This button starts a screen instead of showing a toast, so click() cannot wait on it.
		demo.findViewById(R.id.test_upom).performClick();
		CKUpompActivity upomp = next(demo, CKUpompActivity.class);
		// UpompPlugin's result goes back to CKUpompActivity, which shows the fifth toast.
		answer(upomp, next(upomp, UpompPlugin.class));
		assertEquals(Arrays.asList("未初始化，请先初始化插件", "初始化成功！", "支付失败！", "支付成功！", "支付成功！"), toasts());
	}

	@Test
	public void networkManagerCallsAnswerTheirHandlerWithTheirCodes() throws Exception {
		final List<String> answers = new ArrayList<String>();
		// Messages arrive on the main looper, so they are only seen while await idles it.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what + " " + msg.obj);
			}
		};
		demo.findViewById(R.id.test_init).performClick();
		NetworkManager manager = new NetworkManager(demo);
		manager.getServerTime(handler, "YOUR_APP_KEY", "YOUR_SECRET_KEY");
		await(() -> answers.size() == 1);
		manager = new NetworkManager(demo);
		manager.getLastestData("slot1", handler);
		await(() -> answers.size() == 2);
		// Versions 1 and 2 are archived, so the list shows both and the latest is version 2 with
		// gold 9.
		manager.archiveData("slot1", "1", "{\"gold\":5}", handler);
		await(() -> answers.size() == 3);
		manager.archiveData("slot1", "2", "{\"gold\":9}", handler);
		await(() -> answers.size() == 4);
		manager.getDataList("slot1", handler);
		await(() -> answers.size() == 5);
		manager.getLastestData("slot1", handler);
		await(() -> answers.size() == 6);
		manager.deleteData("slot1", "2", handler);
		await(() -> answers.size() == 7);
		// Deleting the same version again answers 30007 with an error text.
		manager.deleteData("slot1", "2", handler);
		await(() -> answers.size() == 8);
		manager.getRecordUrl(handler);
		await(() -> answers.size() == 9);
		manager.LogoutServer(handler);
		await(() -> answers.size() == 10);
		NetworkManager.cancleOrder("CK-none", handler);
		await(() -> answers.size() == 11);
		assertEquals(Arrays.asList("80001 null", "30009 error: nothing archived", "30010 archived", "30010 archived",
				"30000 [{\"version\":\"1\"},{\"version\":\"2\"}]", "30008 {\"version\":\"2\",\"data\":\"{\\\"gold\\\":9}\"}",
				"30006 deleted", "30007 error: no version 2", "40000 http://api.example/v5/Order/recordPage?app=YOUR_APP_KEY",
				"50001 logged out"), answers.subList(0, 10));
		// Only the code of the cancel answer is fixed; its text is not checked.
		assertTrue(answers.get(10).startsWith("90002 "));

		// a server time that cannot be read answers the init as failed
		StandInServer.route("api.example/v5/unit/serverTime",
				(request, exchange) -> StandInServer.reply(exchange, 503, "text/plain", "busy"));
		// With the server time unreadable, the answer is 80002. The next line of
		// PayRoutes.install() restores the route.
		manager.getServerTime(handler, "YOUR_APP_KEY", "YOUR_SECRET_KEY");
		await(() -> answers.size() == 12);
		assertEquals("80002 null", answers.get(11));
		PayRoutes.install();

		// with the server's general switch off nothing is sent
		demo.getSharedPreferences("CYLEDOR_SDK", 0).edit().putString("general", "0").commit();
		// The request count is taken before the call so the check can show that nothing reached
		// the server.
		int sent = StandInServer.requests.size();
		new NetworkManager(demo).getRecordUrl(handler);
		await(() -> answers.size() == 13);
		assertEquals(ResultFlag.GENERAL_SWITCH_OFF + " null", answers.get(12));
		assertEquals(sent, StandInServer.requests.size());
	}

	@Test
	public void theHeartbeatSendsItsValuesWhole() throws Exception {
		// doInBackground is called directly, so the request has finished when it returns.
		new HearBeatTask(new NetworkManager(demo)).doInBackground("7", "Tom & Jerry #1", "1700000000");
		StandInServer.Request heartbeat = StandInServer.requests.get(StandInServer.requests.size() - 1);
		assertEquals("/v5/user/heartbeat", heartbeat.path);
		// The & and # come back whole only if the values are URL-encoded. Unencoded, & would split
		// the field and # would end the query.
		assertEquals("Tom & Jerry #1", StatsTunnelRoutes.form(heartbeat.query).get("user_name"));
		assertEquals("1700000000", StatsTunnelRoutes.form(heartbeat.query).get("login_time"));
	}

	private String deviceId(String cached, String cachedFile) throws Exception {
		// mUniqId is static, so each call clears it to make getUniqId work the ID out again.
		ReflectionHelpers.setStaticField(CCUniqueID.class, "mUniqId", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same cached text goes into the preference and into a clog file under both DCIM and
		// MUSIC.
		demo.getSharedPreferences("coco_pref", 0).edit().putString("cocouid", cached).commit();
		for (String dir : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC }) {
			File file = new File(Environment.getExternalStoragePublicDirectory(dir), "clog");
			// The public directories may not exist yet in the test's storage.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), cachedFile.getBytes(StandardCharsets.UTF_8));
		}
		return new CCUniqueID().getUniqId(demo);
	}

	@Test
	public void theDeviceIdIsKeptOnlyForThisDevice() throws Exception {
		// a cache of this device's Android ID is kept, and a broken copy of it is mended
		String mine = "{\"anid\":\"android42\",\"imei\":\"\",\"mac\":\"\",\"uniqid\":\"mine\",\"time\":1}";
		// The preference copy is whole and the files hold "{broken". The result is still mine, and
		// the DCIM file is rewritten with it.
		assertEquals("mine", deviceId(mine, "{broken"));
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clog");
		assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("\"uniqid\":\"mine\""));
		// another device's cache with no IMEI or MAC, as here, is not taken
		String other = "{\"anid\":\"android7\",\"imei\":\"\",\"mac\":\"\",\"uniqid\":\"other\",\"time\":1}";
		String made = deviceId(other, "");
		// The other device's ID is refused, and a new 36-character ID is made instead.
		assertTrue(made.length() == 36 && !made.equals("other"));
		// a phone without an IMEI makes an ID too
		shadowOf(demo.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) demo.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		assertEquals(36, deviceId("", "").length());
	}

	@Test
	public void aPhoneCardRechargeIsChargedAndReported() throws Exception {
		click(R.id.test_init, 1);
		PayRoutes.setCardPaid(true);
		demo.findViewById(R.id.test_szf).performClick();
		BriroLixActivity order = next(demo, BriroLixActivity.class);
		MobileGameRechargeMain form = next(order, MobileGameRechargeMain.class);
		// Waits until the form has filled transaction_text before typing into it.
		await(() -> ((TextView) view(form, "transaction_text")).length() > 0);
		type(form, "selectrechargemoney_edit", "10");
		// A 16-digit number with a 17-digit password is a pair accepted for operator 0 in
		// cardNumberAndPasswordLengthsDependOnTheOperator.
		type(form, "rechargecardnumber_edit", "1234567890123456");
		type(form, "rechargecardpassw_edit", "12345678901234567");
		view(form, "sure_btn").performClick();
		MobileRecharging recharging = next(form, MobileRecharging.class);
		// the screen polls the card server every five seconds
		await(() -> view(recharging, "success").getVisibility() == View.VISIBLE);
		view(recharging, "gameback_btn").performClick();
		// By now the form has finished. Its result goes to the order screen, which shows the
		// second toast.
		answer(order, form);

		assertEquals(Arrays.asList("初始化成功！", "支付成功！"), toasts());
	}

	private <T extends Activity> T open(Class<T> screen) throws Exception {
		// Opens a recharge screen straight from an order intent carrying the extras the screen
		// reads, skipping the demo and order screens.
		Intent order = new Intent(demo, screen).putExtra("merId", PayRoutes.SZF_MERCHANT).putExtra("orderId", "CK-card")
				.putExtra("payMoney", "1000").putExtra("productName", "gems").putExtra("gameAccount", "player")
				.putExtra("returnUrl", Property.RETURNURL_VALUE).putExtra("privateField", "").putExtra("md5String", "-");
		T opened = Robolectric.buildActivity(screen, order).setup().get();
		screens.add(opened);
		return opened;
	}

	@Test
	public void cardNumberAndPasswordLengthsDependOnTheOperator() throws Exception {
		MobileGameRechargeMain form = open(MobileGameRechargeMain.class);
		await(() -> ((TextView) view(form, "transaction_text")).length() > 0);
		type(form, "selectrechargemoney_edit", "10");
		// operator (0 China Mobile, 1 China Unicom, 2 China Telecom), card number and password lengths
		int[][] cards = { { 0, 16, 17 }, { 0, 16, 21 }, { 0, 17, 18 }, { 0, 10, 8 }, { 1, 15, 19 }, { 2, 19, 18 },
				{ 0, 15, 17 }, { 1, 16, 17 }, { 2, 17, 18 }, { 0, 19, 18 } };
		List<Boolean> submitted = new ArrayList<Boolean>();
		for (int[] card : cards) {
			// The operator is set on the field directly instead of being picked on the form.
			ReflectionHelpers.setField(form, "operatorlist", card[0]);
			// Each number and password is the first n digits of the strings given here.
			type(form, "rechargecardnumber_edit", "1234567890123456789".substring(0, card[1]));
			type(form, "rechargecardpassw_edit", "123456789012345678901".substring(0, card[2]));
			int shown = toasts().size();
			view(form, "sure_btn").performClick();
			// No new toast means the form was accepted. The started screen is taken off the queue
			// so it does not linger for later rows.
			if (toasts().size() == shown) {
				await(() -> shadowOf(form).peekNextStartedActivity() != null);
				shadowOf(form).getNextStartedActivity();
			} else {
				assertEquals("运营商选择错误或卡号密码输入错误，请核对后再试", toasts().get(shown));
			}
			submitted.add(toasts().size() == shown);
		}
		// The first six rows are accepted and the last four refused. For example, 15/17 fails for
		// operator 0, and 16/17 fails for operator 1 though it passes for operator 0.
		assertEquals(Arrays.asList(true, true, true, true, true, true, false, false, false, false), submitted);
	}

	@Test
	public void thePollWaitsWhileTheCardServerIsSilentAndShowsAFailedCard() throws Exception {
		MobileRecharging recharging = open(MobileRecharging.class);
		((Timer) ReflectionHelpers.getField(recharging, "timer")).cancel();
		((Timer) ReflectionHelpers.getField(recharging, "timer1")).cancel();
		Runnable query = ReflectionHelpers.getField(recharging, "threadQuery");
		StandInServer.route("pay.example/interface/version3/plugin/query.aspx",
				(request, exchange) -> StandInServer.reply(exchange, 503, "text/plain", "busy"));
		query.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络连接超时，正在重新连接...", ((TextView) view(recharging, "tv_times")).getText().toString());
		assertEquals(View.GONE, view(recharging, "fail").getVisibility());

		// Restored routes with the card not marked paid make the poll show the failed state.
		PayRoutes.install();
		query.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, view(recharging, "ing").getVisibility());
		assertEquals(View.VISIBLE, view(recharging, "fail").getVisibility());
		assertEquals(View.VISIBLE, view(recharging, "newrecharge_btnid").getVisibility());
		assertEquals(View.GONE, view(recharging, "success").getVisibility());
	}
}
