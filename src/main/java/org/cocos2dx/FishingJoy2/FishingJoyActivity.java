package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.ShareKit.WeiboSharer;
import org.cocos2dx.alipay.AlipayAdapter;
import org.cocos2dx.egame.EgamePayAdapter;
import org.cocos2dx.lib.AutoUpdater;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.MultiModeWrapper;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.SessionReporter;
import org.cocos2dx.lib.ShortCutInstaller;
import org.cocos2dx.lib.UserBlacklist;
import org.cocos2dx.location.LocationAdapter;
import org.cocos2dx.stats.StatsAdapter;
import org.cocos2dx.unicom.UnicomAdapter;
import org.cocos2dx.weixin.WeixinAdapter;

/**
 * The game's activity: the engine view with the overlay (web view, feedback boxes), the banner
 * layout and the loading animation on top of it. It starts the Java services the native game
 * relies on, and the static methods here are what NativeWrapper calls for activity-level UI.
 */
public class FishingJoyActivity extends GameActivity {
	/**
	 * cancelNotification removes the shown notification with this id.
	 */
	static final int ALARM_NOTIFICATION_ID = 98663128;
	/**
	 * Alarms scheduled in this process. The list lives only as long as the process, so
	 * cancelNotification reaches only these.
	 */
	private static List<PendingIntent> pushedAlarms = new ArrayList<PendingIntent>();

	Cocos2dxGLSurfaceView glSurfaceView;
	AbsoluteLayout overlayLayout;
	WebView webView;
	EditText phoneInput;
	EditText contentInput;
	private boolean sessionPaused = false;

	private static void log(String message) {
		PlatformWrapper.LogD("FishingJoyActivity", message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Children stack in add order: engine view at the bottom, then overlay, banner layout and
		// loading animation on top.
		FrameLayout rootLayout = new FrameLayout(this);
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		rootLayout.addView(glSurfaceView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		overlayLayout = new AbsoluteLayout(this);
		rootLayout.addView(overlayLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LinearLayout adLayout = new LinearLayout(this);
		adLayout.setId(R.id.adLayout);
		adLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(adLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LinearLayout loadingLayout = new LinearLayout(this);
		loadingLayout.setId(R.id.networkLoadingLayout);
		loadingLayout.setGravity(Gravity.CENTER);
		// Hidden until showLoadingAnimation.
		loadingLayout.setVisibility(View.GONE);
		ImageView loadingView = new ImageView(this);
		loadingView.setId(R.id.networkLoadingAnimationView);
		loadingLayout.addView(loadingView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rootLayout.addView(loadingLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		setContentView(rootLayout);

		// Hands this activity and the engine view to PlatformWrapper before the services below
		// start.
		PlatformWrapper.initialized(this, glSurfaceView);

		WeiboSharer.initialized(this);
		MultiModeWrapper.setAdapter(new org.cocos2dx.multimode.MultiModeAdapter());
		UnicomAdapter.initialized();
		WeixinAdapter.initialized();
		EgamePayAdapter.initialized();
		AlipayAdapter.initialized();
		LocationAdapter.initialized();
		StatsAdapter.initialized();
		UnlockConfig.initialized();
		SpecialRewardManager.requestSpecialDeviceReward();
		UserBlacklist.updateUserBlacklist();
		ShortCutInstaller.createShortCut(R.drawable.ic_launcher, R.string.app_name);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag makes onResume start a new session only after a real pause, not on the first
		// resume after onCreate.
		SessionReporter.statSessionData();
		sessionPaused = true;
	}

	/**
	 * The first session is counted by PlatformWrapper.initialized; each return after a pause starts
	 * a new one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sessionPaused) {
			SessionReporter.refreshSessionData();
			sessionPaused = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the Weibo sharer, whatever the request code.
		WeiboSharer.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		NativeWrapper.nativeOnWindowFocusChanged(hasFocus);
	}

	/**
	 * The id of the player logged in to the game, which the native game keeps under
	 * "MyGameUserId"; empty until it does, so the device id is used instead.
	 */
	public String getCurUID() {
		return PlatformWrapper.getStringForKey("MyGameUserId");
	}

	public void openFeedbackInput(float px, float py, float width, float height, float fontSize,
			float r, float g, float b) {
		// Views may only be built on the UI thread, so box creation is moved there.
		runOnUiThread(new FeedbackInputTask(this, px, py, width, height, fontSize, r, g, b));
	}

	public void removeFeedbackInput() {
		// Both boxes are created together by FeedbackInputTask; without them nothing is posted.
		if (phoneInput != null && contentInput != null) {
			runOnUiThread(new ClearInputTask(this));
		}
	}

	/**
	 * The web view is the web size scaled from the game's design size to the screen, centred
	 * horizontally, with its middle at verticalRatio of the screen's height.
	 */
	public void openWebView(int designWidth, int designHeight, int webWidth, int webHeight, float verticalRatio,
			String url) {
		runOnUiThread(new OpenWebViewTask(this, designWidth, designHeight, webWidth, webHeight, url, verticalRatio));
	}

	public void removeWebView() {
		runOnUiThread(new RemoveWebViewTask(this));
	}

	/**
	 * Returns "" when there is no activity or no open box, never null.
	 */
	public static String getFeedbackInput_Content() {
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper.getActivity();
		if (activity == null || activity.contentInput == null) {
			return "";
		}
		return activity.contentInput.getText().toString();
	}

	public static String getFeedbackInput_PhoneNum() {
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper.getActivity();
		if (activity == null || activity.phoneInput == null) {
			return "";
		}
		return activity.phoneInput.getText().toString();
	}

	public static void setFeedbackInput_String(String content, String phoneNum) {
		postToUI(new SetInputTextsTask(phoneNum, content));
	}

	public static void showLoadingAnimation() {
		postToUI(new ShowLoadingAnimation());
	}

	public static void hideLoadingAnimation() {
		postToUI(new HideLoadingAnimation());
	}

	public static void networkUnAvailableNotify() {
		postToUI(new NetWarningDialogTask());
	}

	public static void queryExitGame() {
		postToUI(new QueryExitDialogTask());
	}

	public static void tryUpdate() {
		log("tryUpdate");
		AutoUpdater.setNotifier(new FishingJoyAutoUpdateNotifier());
		AutoUpdater.checkVersion(FishingJoyAutoUpdateNotifier.getCheckVersionUrl());
	}

	/**
	 * Schedules a daily reminder, the first one a day from now. AlarmReceiver words a reward
	 * reminder ("onlystart") apart from the others; id keeps reminders of different ids apart.
	 */
	public static void pushNotification(boolean isReward, int id) {
		log("pushNotification: " + isReward + " " + id);
		// Needs PlatformWrapper to hold a current activity.
		Activity activity = PlatformWrapper.getActivity();
		Intent intent = new Intent(activity, AlarmReceiver.class);
		intent.setAction(isReward ? "onlystart" : "exit");
		// The same id and action give back the same PendingIntent, and FLAG_UPDATE_CURRENT
		// refreshes its extras. Setting the alarm again replaces the earlier schedule.
		PendingIntent alarm = PendingIntent.getBroadcast(activity, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires on wall-clock time and wakes the device: the first at now plus 24 h,
		// then every 24 h.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, alarm);
		// Guards the list against a concurrent cancelNotification.
		synchronized (pushedAlarms) {
			pushedAlarms.add(alarm);
		}
	}

	public static void cancelNotification() {
		log("cancelNotification");
		Activity activity = PlatformWrapper.getActivity();
		// Only alarms pushed since this process started are cancelled.
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		synchronized (pushedAlarms) {
			for (PendingIntent alarm : pushedAlarms) {
				alarmManager.cancel(alarm);
			}
			pushedAlarms.clear();
		}
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes a reminder that is already on display.
		notificationManager.cancel(ALARM_NOTIFICATION_ID);
	}

	private static void postToUI(Runnable task) {
		Handler handler = PlatformWrapper.getUIHandler();
		// With no UI handler yet the task is dropped, not queued.
		if (handler != null) {
			handler.post(task);
		}
	}
}
