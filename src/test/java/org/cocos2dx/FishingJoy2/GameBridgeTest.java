package org.cocos2dx.FishingJoy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.game.ShadowNativeWrapper;
import org.cocos2dx.lib.MoreGameWrapper;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The bridge basics the native game calls on NativeWrapper, on the started game. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
	private FishingJoy2 activity;

	@Before
	public void startTheGame() {
		ShadowNativeWrapper.reset();
		// The key-value cache lives as long as the process: each test starts with a new one.
		userDefaultCache().clear();
		activity = Robolectric.buildActivity(FishingJoy2.class).setup().get();
	}

	private static Hashtable<?, ?> userDefaultCache() {
		return ReflectionHelpers.getStaticField(PlatformWrapper.class, "userDefaultCache");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences userDefaults() {
		return activity.getSharedPreferences("UserDefaultsPreference", Context.MODE_PRIVATE);
	}

	@Test
	public void keyValuesAreFlushedToPreferencesAndSurviveANewStart() {
		NativeWrapper.setBooleanForKey("sound", true);
		NativeWrapper.setIntegerForKey("level", 7);
		NativeWrapper.setFloatForKey("volume", 0.5f);
		NativeWrapper.setDoubleForKey("gold", 2.25);
		NativeWrapper.setStringForKey("name", "shark");
		// values equal to a type's default are kept too
		NativeWrapper.setBooleanForKey("music", false);
		NativeWrapper.setIntegerForKey("lives", 0);
		NativeWrapper.setFloatForKey("speed", 0f);
		NativeWrapper.setStringForKey("title", "");
		NativeWrapper.dataFlush();
		Map<String, ?> saved = userDefaults().getAll();
		assertEquals(true, saved.get("sound"));
		assertEquals(7, saved.get("level"));
		assertEquals(0.5f, saved.get("volume"));
		assertEquals(2.25f, saved.get("gold"));
		assertEquals("shark", saved.get("name"));

		userDefaultCache().clear();
		Robolectric.buildActivity(FishingJoy2.class).setup();
		assertTrue(NativeWrapper.getBooleanForKey("sound", false));
		assertEquals(7, NativeWrapper.getIntegerForKey("level", 0));
		assertEquals(0.5f, NativeWrapper.getFloatForKey("volume", 0f), 0f);
		assertEquals(2.25, NativeWrapper.getDoubleForKey("gold", 0), 0);
		assertEquals("shark", NativeWrapper.getStringForKey("name", ""));
		assertFalse(NativeWrapper.getBooleanForKey("music", true));
		assertEquals(0, NativeWrapper.getIntegerForKey("lives", 3));
		assertEquals(0f, NativeWrapper.getFloatForKey("speed", 1f), 0f);
		assertEquals("", NativeWrapper.getStringForKey("title", "none"));
	}

	@Test
	public void aCacheMissReadsPreferencesAndAHitKeepsTheCachedValueUntilAFlush() {
		userDefaults().edit().putInt("level", 3).commit();
		assertEquals(3, NativeWrapper.getIntegerForKey("level", 0));
		userDefaults().edit().putInt("level", 5).commit();
		assertEquals(3, NativeWrapper.getIntegerForKey("level", 0));

		NativeWrapper.setIntegerForKey("level", 9);
		assertEquals(9, NativeWrapper.getIntegerForKey("level", 0));
		assertEquals(5, userDefaults().getInt("level", 0));
		NativeWrapper.dataFlush();
		assertEquals(9, userDefaults().getInt("level", 0));
	}

	@Test
	public void deviceAndAppFactsComeFromTheDeviceAndTheManifest() {
		ReflectionHelpers.setStaticField(NativeWrapper.class, "channalIDString", null);
		assertEquals("000042", NativeWrapper.getChannalIDString());
		assertEquals(118, NativeWrapper.getVersionCode());
		assertEquals("1.1.8", NativeWrapper.getVersionName());
		assertEquals(android.os.Build.VERSION.SDK_INT, NativeWrapper.getOsVersionNum(), 0f);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertEquals(screen.widthPixels, NativeWrapper.getWidth());
		assertEquals(screen.heightPixels, NativeWrapper.getHeight());
		assertEquals(Math.hypot(screen.widthPixels / screen.xdpi, screen.heightPixels / screen.ydpi),
				NativeWrapper.getPanelSizeInInch(), 0.001);
		String uid = NativeWrapper.getUID();
		assertFalse(uid.isEmpty());
		assertEquals(uid, NativeWrapper.getUID());
		assertEquals("02:00:00:00:00:00", NativeWrapper.getMacAddress());
	}

	@Test
	public void networkStateFollowsConnectivityAndTheGamesSwitch() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(NativeWrapper.networkAvailable());
		assertTrue(NativeWrapper.isUsing3G());
		assertFalse(NativeWrapper.isUsingWifi());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NativeWrapper.isUsingWifi());

		ShadowNativeWrapper.switches.put("nativeNetworkingEnabled", false);
		assertFalse(NativeWrapper.networkAvailable());
		ShadowNativeWrapper.switches.clear();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(NativeWrapper.networkAvailable());
	}

	@Test
	public void theNetworkWarningComesBackUntilItsBoxIsTicked() {
		AlertDialog warning = showNetworkWarning();
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		warning = showNetworkWarning();
		((CheckBox) shadowOf(warning).getView()).setChecked(true);
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		ShadowDialog.reset();
		NativeWrapper.networkUnAvailableNotify();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	private AlertDialog showNetworkWarning() {
		ShadowDialog.reset();
		NativeWrapper.networkUnAvailableNotify();
		idle();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		return warning;
	}

	@Test
	public void sdCardDataOfMoreThanOneKilobyteReadsBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StringBuilder data = new StringBuilder();
		Random random = new Random(6);
		while (data.length() < 5000) {
			data.append(Long.toHexString(random.nextLong()));
		}
		NativeWrapper.setSDCardData("save1", data.toString());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "save1").length() > 1024);
		// Read on a thread of its own, so a read that never ends fails the test instead of hanging it.
		final String[] read = new String[1];
		Thread reader = new Thread() {
			public void run() {
				read[0] = NativeWrapper.getSDCardData("save1");
			}
		};
		reader.setDaemon(true);
		reader.start();
		reader.join(20000);
		assertEquals(data.toString(), read[0]);

		// a file cut short (its write was interrupted) is read back as it is, without hanging
		File file = new File(Environment.getExternalStorageDirectory(), "save1");
		byte[] whole = Files.readAllBytes(file.toPath());
		Files.write(file.toPath(), Arrays.copyOf(whole, whole.length / 2));
		read[0] = null;
		reader = new Thread() {
			public void run() {
				read[0] = NativeWrapper.getSDCardData("save1");
			}
		};
		reader.setDaemon(true);
		reader.start();
		reader.join(20000);
		assertNotNull(read[0]);
	}

	@Test
	public void theMoreGameAdapterCanBeClearedWhileTheFeatureIsOn() {
		MoreGameWrapper.setCurrentAdapter(null);
		NativeWrapper.checkMoreGameReward();
	}

	@Test
	public void sdCardDataIsEmptyForAnEmptyIdAMissingFileOrNoCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("", NativeWrapper.getSDCardData(""));
		assertEquals("", NativeWrapper.getSDCardData("never-saved"));
		NativeWrapper.setSDCardData("save2", "kept");
		assertEquals("kept", NativeWrapper.getSDCardData("save2"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", NativeWrapper.getSDCardData("save2"));
	}

	@Test
	public void savingAndLoadingTheBackupGiveOnePathAndMakeItsFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "FishingJoy2Backup");
		String path = new File(folder, "player7fishingjoy2data118.bak").getPath();
		assertEquals(path, NativeWrapper.loadGameDataFromSDCardAndRemove("player7"));
		assertTrue(folder.delete());
		NativeWrapper.saveGameDataToSDCard("player7");
		assertTrue(folder.isDirectory());
		assertEquals(path, ReflectionHelpers.getStaticField(NativeWrapper.class, "m_str"));
	}

	@Test
	public void anAlertHasAtMostThreeButtonsAndAClickReachesTheGame() {
		NativeWrapper.showAlertView(7, "Big catch", "Keep it?", new String[] { "No", "Yes", "Later", "Never" });
		idle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Big catch", shadowOf(alert).getTitle());
		assertEquals("No", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("Yes", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("Later", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Arrays.asList("nativeClickedButtonAtIndex(7, 2)"),
				ShadowNativeWrapper.callbacksNamed("nativeClickedButtonAtIndex"));
	}

	@Test
	public void progressToastAndLoadingAnimationShowAndGo() {
		NativeWrapper.showProgressView();
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		NativeWrapper.closeProgressView();
		idle();
		assertFalse(progress.isShowing());

		NativeWrapper.toast("Net caught 12 fish", Toast.LENGTH_SHORT);
		idle();
		assertEquals("Net caught 12 fish", ShadowToast.getTextOfLatestToast());

		View loading = activity.findViewById(R.id.networkLoadingLayout);
		NativeWrapper.showLoadingAnimation();
		idle();
		assertEquals(View.VISIBLE, loading.getVisibility());
		NativeWrapper.hideLoadingAnimation();
		idle();
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void webPagesOtherAppsAndTheWebViewOpen() {
		NativeWrapper.openWebPage("http://www.example.com/news");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.example.com/news", page.getDataString());

		NativeWrapper.openWebView(960, 640, 800, 480, 0.5f, "http://www.example.com/event");
		idle();
		WebView web = activity.webView;
		assertSame(activity.overlayLayout, web.getParent());
		assertEquals("http://www.example.com/event", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/link");
		assertEquals("http://www.example.com/link", shadowOf(activity).getNextStartedActivity().getDataString());
		NativeWrapper.removeWebView();
		idle();
		assertNull(activity.webView);
		assertEquals(0, activity.overlayLayout.getChildCount());

		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName main = new ComponentName("com.example.fishfriends", "com.example.fishfriends.Main");
		android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
		installed.packageName = main.getPackageName();
		shadowOf(activity.getPackageManager()).installPackage(installed);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		assertTrue(NativeWrapper.openThirdApp(main.getPackageName(), "http://service.example/download/"));
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertFalse(NativeWrapper.openThirdApp("com.example.none", "http://service.example/download/"));
	}

	@Test
	public void theFeedbackBoxesReportTypingTakeEachTextAndGo() {
		NativeWrapper.removeFeedbackInput();
		idle();
		NativeWrapper.openFeedbackInput(40, 60, 400, 300, 24, 255, 255, 255);
		idle();
		assertSame(activity.overlayLayout, activity.phoneInput.getParent());
		assertSame(activity.overlayLayout, activity.contentInput.getParent());
		activity.contentInput.setText("The net broke");
		idle();
		activity.contentInput.setText("");
		idle();
		assertEquals(Arrays.asList("nativeFeedBackTextChanged(1)", "nativeFeedBackTextChanged(0)"),
				ShadowNativeWrapper.callbacksNamed("nativeFeedBackTextChanged"));

		NativeWrapper.setFeedbackInput_String("Gold fish missing", "13800138000");
		idle();
		assertEquals("Gold fish missing", NativeWrapper.getFeedbackInput_Content());
		assertEquals("13800138000", NativeWrapper.getFeedbackInput_PhoneNum());
		NativeWrapper.removeFeedbackInput();
		idle();
		assertNull(activity.phoneInput);
		assertNull(activity.contentInput);
		assertEquals(0, activity.overlayLayout.getChildCount());
	}

	@Test
	public void yesToTheExitQuestionEndsTheGame() {
		NativeWrapper.queryExitGame();
		idle();
		AlertDialog query = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(query.isShowing());
		query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushedNotificationsAreDailyAlarmsThatPostTheirTextUntilCancelled() {
		NativeWrapper.pushNotification(true, 5);
		NativeWrapper.pushNotification(false, 6);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			int text = "onlystart".equals(fired.getAction()) ? R.string.repeat_running_alarm_ticker : R.string.repeat_exit_alarm_ticker;
			new AlarmReceiver().onReceive(activity, fired);
			assertEquals(activity.getString(text), shadowOf(notifications).getNotification(98663128).tickerText);
		}

		NativeWrapper.cancelNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theShortcutGoesOutOnceAndItsFlagIsKept() {
		Robolectric.buildActivity(FishingJoy2.class).setup();
		NativeWrapper.dataFlush();
		userDefaultCache().clear();
		Robolectric.buildActivity(FishingJoy2.class).setup();

		int sent = 0;
		for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
				assertEquals(activity.getString(R.string.app_name), broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				sent++;
			}
		}
		assertEquals(1, sent);
		assertTrue(userDefaults().getBoolean("haveCreatedShortCut", false));
	}
}
