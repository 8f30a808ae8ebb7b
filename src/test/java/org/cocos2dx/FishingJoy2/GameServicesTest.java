package org.cocos2dx.FishingJoy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.game.ShadowNativeWrapper;
import org.cocos2dx.lib.AutoUpdater;
import org.cocos2dx.lib.DatabaseManager;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.UserBlacklist;
import org.cocos2dx.location.LocationAdapter;
import org.cocos2dx.server.GameRoutes;
import org.cocos2dx.server.StandInServer;
import org.cocos2dx.server.StatsTunnelRoutes;
import org.cocos2dx.stats.StatsAdapter;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.location.LocationClient;
import com.flurry.android.FlurryAgent;
import com.jalvatia.hailstone.HSInstance;

/** The game's calls to its own servers from the running game, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	/**
	 * Set as the subscriber id by the blacklist and location tests, and registered on the
	 * blacklist route under the same value.
	 */
	static final String IMSI = "460001234567890";
	/**
	 * The host here carries its port, because queries compares host and path joined, and this
	 * service answers on 3001 rather than 80.
	 */
	static final String REDEEM = "redeem.example:3001/fish2/verifyExchangeCode";
	FishingJoy2 activity;

	@Before
	public void setUp() throws Exception {
		// The two ports the game's hosts use: 80 for every host given without a port, and 3001 for
		// the redeem service.
		StandInServer.start(80, 3001);
		GameRoutes.install();
		// Route state left from an earlier test, such as a blacklisted subscriber, would otherwise
		// change this test's answers.
		GameRoutes.reset();
		StandInServer.requests.clear();
		ShadowNativeWrapper.reset();
		// the game's statics as a new process has them
		ReflectionHelpers.setStaticField(PlatformWrapper.class, "mIsStartGame", true);
		ReflectionHelpers.setStaticField(DatabaseManager.class, "sharedInstance", null);
		ReflectionHelpers.setStaticField(UserBlacklist.class, "userBlacklistState", 0);
		FeedbackDialog.shown = FeedbackDialog.submitting = false;
		// Statics outlive a test in the same JVM, so the feedback throttle, the unlock switch and
		// the update flag are put back here. Otherwise one test's submit or download would change
		// the next.
		FeedbackDialog.lastSubmitTime = -1;
		UnlockConfig.enabled = false;
		FishingJoyAutoUpdateNotifier.isNeedUpDate = false;
		LocationAdapter.mLocationAdapter.mLocationClient = null;
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** Starts the game and waits for its four start-up requests (switch, reward, blacklist, install). */
	void launch() throws Exception {
		// Tests count requests after this returns. Waiting for the start-up requests keeps them
		// from arriving in the middle of a later count.
		activity = Robolectric.buildActivity(FishingJoy2.class).setup().get();
		await(() -> count("config.example/bydr/index.php", "") > 0 && count("stat.example/", "g/consume/") > 0
				&& count("blacklist.example/game/index.php", "") > 0 && count("stat.example/index.php", "&op=install&") > 0);
	}

	/** Waits (5 s at most) for the game's threads, running what they post to the main thread. */
	static void await(Callable<Boolean> condition) throws Exception {
		// 100 rounds of 50 ms gives 5 s. The main looper is idled each round, because what the
		// game's threads post to it does not run otherwise.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a timeout fails here rather than in a later
		// assertion.
		assertTrue("timed out", condition.call());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The queries of the requests to "host/path" that contain part. */
	static List<String> queries(String hostAndPath, String part) {
		List<String> found = new ArrayList<String>();
		// Server threads append to this list while it is read.
		synchronized (StandInServer.requests) {
			for (StandInServer.Request request : StandInServer.requests) {
				// String.valueOf turns a missing query into "null". A request without a query
				// still matches the part "".
				if ((request.host + request.path).equals(hostAndPath) && String.valueOf(request.query).contains(part)) {
					found.add(String.valueOf(request.query));
				}
			}
		}
		return found;
	}

	static int count(String hostAndPath, String part) {
		return queries(hostAndPath, part).size();
	}

	static String lastToast() {
		// Toasts shown from a background thread are posted, so they appear only after the looper
		// runs.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String latestMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null once the latest dialog has been dismissed, so a closed dialog's message is never
		// read as current.
		return dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, 0);
	}

	@Test
	public void redeemCodeGrantsCoinsOrGoldThenIsUsed() throws Exception {
		GameRoutes.addRedeemCode("FISH-COIN", 500, 0);
		GameRoutes.addRedeemCode("FISH-GOLD", 0, 20);
		launch();
		NativeWrapper.showRedeemView();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		findEdit((ViewGroup) dialog.getWindow().getDecorView()).setText("FISH-COIN");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> count(REDEEM, "status=used") == 1);
		await(() -> ShadowNativeWrapper.callbacksNamed("nativeRedeemSuccess").size() == 1);
		assertEquals("[nativeRedeemSuccess(500, false)]", ShadowNativeWrapper.callbacksNamed("nativeRedeemSuccess").toString());
		assertEquals("Code redeemed: 500 coins added.", lastToast());

		NativeWrapper.redeemWithCode("FISH-GOLD");
		await(() -> ShadowNativeWrapper.callbacksNamed("nativeRedeemSuccess").size() == 2);
		await(() -> count(REDEEM, "status=used") == 2);
		assertEquals("nativeRedeemSuccess(20, true)", ShadowNativeWrapper.callbacksNamed("nativeRedeemSuccess").get(1));
		assertEquals("Code redeemed: 20 gold added.", lastToast());
		// A used code is stored as 3. Refused attempts store nothing, so the default 1 comes back.
		assertEquals(3, prefs("RedeemCode").getInt("FISH-GOLD", 1));

		// used here: refused without asking the server
		NativeWrapper.redeemWithCode("FISH-GOLD");
		idle();
		// Each granted code took two requests, one of them status=used. 2 × 2 = 4 shows the third
		// attempt sent none.
		assertEquals(4, count(REDEEM, ""));
		assertEquals(1, ShadowNativeWrapper.callbacksNamed("nativeRedeemFailed").size());
		assertEquals("This code has already been used.", lastToast());
	}

	@Test
	public void redeemRefusals() throws Exception {
		GameRoutes.addRedeemCode("FISH-1", 100, 0);
		launch();
		NativeWrapper.redeemWithCode("");
		idle();
		assertEquals(1, ShadowNativeWrapper.callbacksNamed("nativeRedeemFailed").size());
		// An empty code fails before any request is made.
		assertEquals(0, count(REDEEM, ""));

		NativeWrapper.redeemWithCode("NO-SUCH-CODE");
		await(() -> ShadowNativeWrapper.callbacksNamed("nativeRedeemFailed").size() == 2);
		// An unknown code ends with the same message as a server that does not answer.
		assertEquals("The server did not answer. Please try again later.", lastToast());

		// the app version is signed: a request whose version was changed is refused
		String url = RedeemManager.buildRedeemUrl("FISH-1", 1);
		// run() is called on the test thread, so its request is finished when the call returns;
		// only the posted callbacks need idle().
		new RedeemRequestThread(url.replace("appVer=1.1.8", "appVer=9.9.9"), "FISH-1").run();
		// an answer signed for another request's timestamp is refused
		url = RedeemManager.buildRedeemUrl("FISH-1", 1);
		// Changed after the URL was built, so the answer's signature no longer matches the
		// timestamp the game expects.
		RedeemManager.currentTimestamp = "1";
		new RedeemRequestThread(url, "FISH-1").run();
		idle();
		// Four failures in all: the empty code, the unknown code, the changed version and the
		// timestamp mismatch.
		assertEquals(4, ShadowNativeWrapper.callbacksNamed("nativeRedeemFailed").size());
		assertEquals(0, ShadowNativeWrapper.callbacksNamed("nativeRedeemSuccess").size());
		assertEquals(1, prefs("RedeemCode").getInt("FISH-1", 1));

		// used, as the server records it (the local mark cleared): the code is marked used again
		NativeWrapper.redeemWithCode("FISH-1");
		await(() -> count(REDEEM, "status=used") == 1);
		// Clears the local mark, so the next refusal can only come from the server's answer.
		prefs("RedeemCode").edit().clear().commit();
		NativeWrapper.redeemWithCode("FISH-1");
		await(() -> ShadowNativeWrapper.callbacksNamed("nativeRedeemFailed").size() == 5);
		assertEquals("This code has already been used.", lastToast());
		assertEquals(3, prefs("RedeemCode").getInt("FISH-1", 1));
	}

	Dialog openFeedback(String contact, String message) {
		NativeWrapper.openCustomerSevice();
		idle();
		Dialog dialog = FeedbackDialog.dialog;
		((EditText) dialog.findViewById(R.id.feedback_contact)).setText(contact);
		((EditText) dialog.findViewById(R.id.feedback_message)).setText(message);
		return dialog;
	}

	@Test
	public void customerServiceSendsFeedback() throws Exception {
		launch();
		Dialog dialog = openFeedback("player@example.com", "The golden shark never shows up.");
		// The message is 32 characters long, so 140 − 32 = 108.
		assertEquals("108 characters left", ((TextView) dialog.findViewById(R.id.leftCountText)).getText().toString());
		dialog.findViewById(R.id.buttonForSubmit).performClick();
		await(() -> !FeedbackDialog.submitting);
		assertEquals("Thank you. Your message has been sent.", latestMessage());
		assertFalse(dialog.isShowing());
		assertEquals("[player@example.com: The golden shark never shows up.]", GameRoutes.feedbacks.toString());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The contact goes to the server only, and must never appear in the log.
			assertFalse(item.msg, item.msg.contains("player@example.com"));
		}

		NativeWrapper.dialCustomerService();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550000000", dial.getDataString());
	}

	@Test
	public void feedbackChecksAndThrottle() throws Exception {
		launch();
		Dialog dialog = openFeedback("not a contact", "A long enough message.");
		View submit = dialog.findViewById(R.id.buttonForSubmit);
		submit.performClick();
		idle();
		assertEquals("Please enter a valid email address or phone number.", latestMessage());
		((EditText) dialog.findViewById(R.id.feedback_contact)).setText("13812345678");
		((EditText) dialog.findViewById(R.id.feedback_message)).setText("Hi");
		submit.performClick();
		idle();
		assertEquals("Please write at least 6 characters.", latestMessage());
		((EditText) dialog.findViewById(R.id.feedback_message)).setText("A long enough message.");
		// Stands for a send still in flight, so the click meets the "being sent" check without a
		// real request.
		FeedbackDialog.submitting = true;
		submit.performClick();
		idle();
		assertEquals("Your message is being sent. Please wait.", latestMessage());
		FeedbackDialog.submitting = false;

		// Requests to this host now fail.
		GameRoutes.down.add("stat.example");
		submit.performClick();
		await(() -> !FeedbackDialog.submitting);
		assertEquals("Your message could not be sent. Please try again later.", latestMessage());
		GameRoutes.down.clear();
		submit.performClick();
		await(() -> !FeedbackDialog.submitting);
		assertEquals(1, GameRoutes.feedbacks.size());

		// another message within 3 minutes of the last one sent is held back
		submit = openFeedback("13812345678", "One more thing about the shark.").findViewById(R.id.buttonForSubmit);
		submit.performClick();
		idle();
		assertEquals("Please wait 3 minutes before sending another message.", latestMessage());
		// Moved back by 3 minutes plus 1 ms, so the hold has just ended.
		FeedbackDialog.lastSubmitTime -= 3 * 60 * 1000 + 1;
		submit.performClick();
		await(() -> !FeedbackDialog.submitting);
		assertEquals(2, GameRoutes.feedbacks.size());
		// The attempt made while the host was down is still recorded: 1 failed + 2 sent = 3.
		assertEquals(3, count("stat.example/", "s/feedback"));
	}

	@Test
	public void activationIsSetWhenTheAnswerIsSigned() throws Exception {
		launch();
		NativeWrapper.updateActivedFlag();
		// Before the server knows this uid, the request is made but no flag is set.
		await(() -> count("metrics.example/", "") == 1);
		GameRoutes.activate(PlatformWrapper.getUid());
		NativeWrapper.updateActivedFlag();
		await(() -> ShadowNativeWrapper.callbacksNamed("nativeSetGameActived").size() == 1);
		assertEquals("[nativeSetGameActived(true)]", ShadowNativeWrapper.callbacksNamed("nativeSetGameActived").toString());
	}

	@Test
	public void unlockSwitchFollowsTheSignedAnswer() throws Exception {
		GameRoutes.unlockWeapon(NativeWrapper.getChannalIDString());
		launch();
		await(() -> NativeWrapper.unlockWeaponEnabledInThisPath());
	}

	@Test
	public void specialDeviceRewardOnceThenConfirmed() throws Exception {
		GameRoutes.deviceReward(PlatformWrapper.getDeviceName(), 5000, 3);
		launch();
		await(() -> ShadowNativeWrapper.callbacksNamed("nativeAddSpecialDeviceReward").size() == 1);
		assertEquals("nativeAddSpecialDeviceReward(5000, 3)", ShadowNativeWrapper.callbacksNamed("nativeAddSpecialDeviceReward").get(0));
		assertTrue(prefs("EventPreference").getBoolean("SpecialDeviceReward", false));
		int consumes = count("stat.example/", "g/consume/");
		SpecialRewardManager.requestSpecialDeviceReward();
		// Once the reward is marked in EventPreference, no further consume request is sent.
		assertEquals(consumes, count("stat.example/", "g/consume/"));

		// a confirmation the server did not get is kept and sent again at the next request
		GameRoutes.down.add("stat.example");
		NativeWrapper.notifyDeviceRewardUsed();
		await(() -> count("stat.example/", "g/finish/") == 1);
		// The await sees only the request reaching the server. This gives the game time to handle
		// the failure and store ConfirmPara.
		Thread.sleep(200);
		assertTrue(prefs("EventPreference").getString("ConfirmPara", "").contains("&sign="));
		GameRoutes.down.clear();
		SpecialRewardManager.requestSpecialDeviceReward();
		// The default "x" makes a missing key fail the check. The confirmation is cleared to "",
		// not removed.
		await(() -> prefs("EventPreference").getString("ConfirmPara", "x").isEmpty());
		assertEquals(2, count("stat.example/", "g/finish/"));
	}

	/** Each signed answer is checked against what this device computes for itself. */
	@Test
	public void answersSignedForAnotherDeviceOrPlayerAreRefused() throws Exception {
		GameRoutes.activate(PlatformWrapper.getUid());
		GameRoutes.unlockWeapon(NativeWrapper.getChannalIDString());
		GameRoutes.deviceReward(PlatformWrapper.getDeviceName(), 5000, 3);
		// The server holds a reward for the changed model too, so only the device check can refuse
		// the replayed answer.
		GameRoutes.deviceReward("robolectric-OtherPhone", 5000, 3);
		launch();
		NativeWrapper.updateActivedFlag();
		await(() -> UnlockConfig.enabled && ShadowNativeWrapper.callbacksNamed("nativeSetGameActived").size() == 1
				&& ShadowNativeWrapper.callbacksNamed("nativeAddSpecialDeviceReward").size() == 1);
		String activation = "http://metrics.example/?" + queries("metrics.example/", "").get(0);
		String config = "http://config.example/bydr/index.php?" + queries("config.example/bydr/index.php", "").get(0);
		String consume = "http://stat.example/?" + queries("stat.example/", "g/consume/").get(0);
		ShadowNativeWrapper.callbacks.clear();
		UnlockConfig.enabled = false;

		// the same answers, now read on another device (its model changed) or for another player
		ShadowBuild.setModel("OtherPhone");
		// The URLs were built for the earlier model and the real uid. Each request runs on the
		// test thread, and none may reach a native callback.
		new ActivationRequest(activation).run();
		new RewardFetchThread(consume).run();
		new ConfigFetchThread(config.replaceFirst("uid=[^&]*", "uid=someone-else")).run();
		assertEquals("[]", ShadowNativeWrapper.callbacks.toString());
		assertFalse(NativeWrapper.unlockWeaponEnabledInThisPath());
	}

	void completeDownload(long id) throws Exception {
		// what the system's download service does: fetch the file and report it complete
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		File destination = new File(shadowOf(request).getDestination().getPath());
		destination.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(destination);
		out.write(StandInServer.readAll(new URL(shadowOf(request).getUri().toString()).openStream()));
		out.close();
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Limited to this package, so only the game's own receiver gets the completion.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(activity.getPackageName())
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
	}

	@Test
	public void autoUpdateDownloadsAndInstallsAHigherVersion() throws Exception {
		GameRoutes.release(NativeWrapper.getChannalIDString(), "1.2.0", 120, "Bigger fish.");
		launch();
		NativeWrapper.notifyTryUpdate();
		await(() -> NativeWrapper.isNeedUpDate());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Bigger fish.", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Downloading the new version…", lastToast());

		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(FishingJoyAutoUpdateNotifier.downloadId);
		assertEquals("http://stat.example/apk?path=000042&versioncode=120", shadowOf(request).getUri().toString());
		completeDownload(FishingJoyAutoUpdateNotifier.downloadId);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same id is checked at the end, where it must be gone once the install has started.
		assertNotNull(shadowOf(notifications).getNotification(31415926));
		AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Install the new version now?", shadowOf(install).getTitle().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertNull(shadowOf(notifications).getNotification(31415926));
	}

	@Test
	public void aDownloadFinishingAfterTheGameEndedIsOfferedForInstall() throws Exception {
		GameRoutes.release(NativeWrapper.getChannalIDString(), "1.2.0", 120, "Bigger fish.");
		launch();
		NativeWrapper.notifyTryUpdate();
		await(() -> NativeWrapper.isNeedUpDate());
		// the system numbers downloads from 1 (the stand-in from 0): take 0 first
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The game's own download now gets a nonzero id. Once downloadId is reset to 0 below, the
		// completion can match only through the download itself.
		downloads.enqueue(new DownloadManager.Request(Uri.parse("http://stat.example/apk"))
				.setDestinationUri(Uri.fromFile(new File(activity.getCacheDir(), "other.apk"))));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		long id = FishingJoyAutoUpdateNotifier.downloadId;
		// the game's process ends while the download runs: a new one has none of its statics
		FishingJoyAutoUpdateNotifier.downloadId = 0;
		FishingJoyAutoUpdateNotifier.apkFilePath = null;
		// Without the activity, the receiver has only the broadcast's context to work from.
		ReflectionHelpers.setStaticField(PlatformWrapper.class, "activity", null);
		completeDownload(id);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(31415926));
	}

	@Test
	public void anInstallOpensTheApkItIsGiven() throws Exception {
		launch();
		File apk = new File(activity.getCacheDir(), "FishingJoy.apk");
		new FileOutputStream(apk).close();
		// Cleared, so the install can open only the path it is passed.
		FishingJoyAutoUpdateNotifier.apkFilePath = null;
		FishingJoyAutoUpdateNotifier.doInstallAction(activity, apk.getPath());
		assertEquals(Uri.fromFile(apk), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void autoUpdateOnlyForAHigherVersionAndWhenSwitchedOn() throws Exception {
		launch();
		String channel = NativeWrapper.getChannalIDString();
		for (int versionCode : new int[] { 117, 118 }) {
			GameRoutes.release(channel, "1.1.x", versionCode, "");
			NativeWrapper.notifyTryUpdate();
			// 117 and 118 are recorded as the newest version, yet never prompt, since 118 is the
			// version already running (see the session test).
			await(() -> AutoUpdater.newVersionCode == versionCode);
		}
		ShadowNativeWrapper.switches.put("nativeAutoUpdateEnabled", false);
		GameRoutes.release(channel, "1.2.0", 120, "");
		NativeWrapper.notifyTryUpdate();
		// Nothing should happen, so there is no condition to wait for, only a fixed pause.
		Thread.sleep(300);
		idle();
		// Only the two checks made while the switch was on reach the server.
		assertEquals(2, count("stat.example/index.php", "op=v2update"));
		assertFalse(NativeWrapper.isNeedUpDate());
		assertNull(latestDialogOrNull());
	}

	static Dialog latestDialogOrNull() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void sessionStatisticsAreReportedAtStart() throws Exception {
		launch();
		await(() -> !prefs("StatPreference").getBoolean("isNewUser", true));

		// the next start, after an update from 117 and with two days of sessions kept
		prefs("StatPreference").edit().putInt("VersionCode", 117).commit();
		// Stored as time&count&seconds. "23:00:00&3&600" is reported as ostime "1969-12-31
		// 23:00:00", snum 3, stime 600.
		prefs("sessionsInfo").edit().putString("1969-12-31", "23:00:00&3&600").commit();
		// Lets initialized run the start path again, as a new start would.
		ReflectionHelpers.setStaticField(PlatformWrapper.class, "mIsStartGame", true);
		PlatformWrapper.initialized(activity, activity.glSurfaceView);
		// Reported days are removed; only the current day's entry is left.
		await(() -> prefs("StatPreference").getInt("VersionCode", 0) == 118 && prefs("sessionsInfo").getAll().size() == 1);
		assertEquals(1, count("stat.example/index.php", "&op=update&"));
		String data = StatsTunnelRoutes.form(queries("stat.example/index.php", "&op=session&").get(0)).get("data");
		// Two days: the stored one and the current one.
		assertEquals(2, new JSONArray(data).length());
		assertTrue(data.contains("{\"ostime\":\"1969-12-31 23:00:00\",\"stime\":600,\"snum\":3}"));
	}

	@Test
	public void payReportsRunThroughTheStatServer() throws Exception {
		launch();
		PaymentWrapper.addPayment("COIN_PACK_1");
		await(() -> prefs("iapRreference").getString("COIN_PACK_1", "").equals("T1"));
		PaymentWrapper.didCompleteTransaction("COIN_PACK_1");
		await(() -> !prefs("iapRreference").contains("COIN_PACK_1"));
		assertEquals(Collections.singletonList("T1 " + PlatformWrapper.getUid() + " COIN_PACK_1 confirmed"), GameRoutes.trades());

		// a confirmation the server refuses waits for the next login
		PaymentWrapper.didCompleteTransaction("GEM_PACK_1");
		// GEM_PACK_1 was never bought, so the server refuses it, and the game keeps it for the
		// next login.
		await(() -> prefs("iapRreference").getString("confirmKey", "").equals("GEM_PACK_1"));
		PaymentWrapper.afterLogin();
		await(() -> ShadowNativeWrapper.callbacksNamed("nativeUpdateVipInfo").size() == 1);
		assertEquals(1, count("stat.example/index.php", "&op=uploadpay&"));
		assertTrue(PlatformWrapper.getStringForKey("VipInfo").contains("\"paid\":[\"COIN_PACK_1\"]"));
	}

	@Test
	public void flurryAndHailstoneEvents() throws Exception {
		FlurryAgent.events.clear();
		HSInstance.calls.clear();
		launch();
		NativeWrapper.logEvent("levelUp");
		// Turned off after levelUp, so only the first event may be recorded.
		ShadowNativeWrapper.switches.put("nativeFlurryEnabled", false);
		NativeWrapper.logEvent("notSent");
		assertEquals("[levelUp]", FlurryAgent.events.toString());

		StatsAdapter.sendBIcustomEvent("pay", "COIN_PACK_1");
		assertTrue(HSInstance.calls.contains("startSession YOUR_HAILSTONE_APP_ID"));
		assertTrue(HSInstance.calls.contains("customEvent " + PlatformWrapper.getLocalMacAddress() + " 000 000 pay COIN_PACK_1"));
	}

	@Test
	public void userBlacklistFollowsTheServer() throws Exception {
		TelephonyManager telephony = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId(IMSI);
		GameRoutes.blacklist(IMSI);
		launch();
		await(() -> DatabaseManager.sharedManager().execSQLToGetCount("select count(*) from userBlackList") == 1);
		assertTrue(UserBlacklist.isInUserBlacklist());

		GameRoutes.reset();
		UserBlacklist.updateUserBlacklist();
		await(() -> DatabaseManager.sharedManager().execSQLToGetCount("select count(*) from userBlackList") == 0);
		// Cleared as in setUp, so the check is made afresh rather than giving the earlier answer.
		ReflectionHelpers.setStaticField(UserBlacklist.class, "userBlacklistState", 0);
		assertFalse(UserBlacklist.isInUserBlacklist());
	}

	@Test
	public void locationIsStoredAndChinaMobileSmsStarts() throws Exception {
		TelephonyManager telephony = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId(IMSI);
		// Cleared, so a non-null value afterwards shows this start created the adapter.
		ReflectionHelpers.setStaticField(PaymentWrapper.class, "mCMMMAdapter", null);
		LocationClient.setLocation("Shanghai");
		launch();
		NativeWrapper.startRequestLocation();
		idle();
		assertEquals("Shanghai", PlatformWrapper.getStringForKey("kBaiduLocation"));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals(today, PlatformWrapper.getStringForKey("kBaiduLocation_Time"));
		assertEquals(today, PlatformWrapper.getStringForKey("kCyledorLocation_Time"));
		assertNotNull(ReflectionHelpers.getStaticField(PaymentWrapper.class, "mCMMMAdapter"));
	}

	/**
	 * Depth-first. Returns the first EditText found, or null when the tree has none.
	 */
	static EditText findEdit(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			EditText found = child instanceof EditText ? (EditText) child
					: child instanceof ViewGroup ? findEdit((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
