package org.cocos2dx.ShareKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.weibo.sdk.android.api.util.Account;
import com.tencent.weibo.sdk.android.api.util.SharePersistent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.FishingJoy2.FishingJoy2;
import org.cocos2dx.game.ShadowNativeWrapper;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.server.ShareRoutes;
import org.cocos2dx.server.StandInServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sharing to Weibo, Facebook, Tencent Weibo, Twitter and WeChat, and the Weibo friends login, as the
 * native game starts them through NativeWrapper in the running game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {
	/**
	 * Shared-preferences file holding the Facebook access_token and access_expires. The tests read
	 * it to check sign-in and seed it with an expired session.
	 */
	private static final String FACEBOOK_SESSION = "org.cocos2dx.FishingJoy2.facebook-session";
	private FishingJoy2 game;
	private File picture;

	@Before
	public void startGame() throws Exception {
		// Routes go in before the server starts, and the request log is emptied afterwards, so
		// served() counts only this test's requests.
		ShareRoutes.install();
		StandInServer.start(80);
		StandInServer.requests.clear();
		ShadowNativeWrapper.reset();
		// a fresh start of the game: no Twitter or WeChat client made for an earlier activity
		ReflectionHelpers.setStaticField(TwitterShare.class, "twitterApp", null);
		ReflectionHelpers.setStaticField(WeChatShare.class, "api", null);
		// Every test starts as if the player never logged out. A logout sets this flag and
		// switches the next friends login to the web sign-in.
		PlatformWrapper.setBooleanForKey("MultiModeLogout", false);
		game = Robolectric.buildActivity(FishingJoy2.class).setup().get();
		// Runs the work the activity posted while starting. Its callbacks, toasts and logs are
		// then cleared below, so no assertion sees them.
		idle();
		picture = new File(game.getCacheDir(), "catch.png");
		// 320x200 on purpose: assertPicture expects the preview decoded at half size, 160x100.
		Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowNativeWrapper.callbacks.clear();
		ShadowToast.reset();
		ShadowLog.clear();
	}

	@After
	public void stopServer() {
		// Every test starts its own server on port 80 in setUp, so each one stops it here.
		StandInServer.stop();
	}

	@Test
	public void weiboShareSignsInShowsTheItemAndPostsIt() throws Exception {
		NativeWrapper.shareItem(item("I caught a golden shark!", picture.getPath()));
		ShareWeiboActivity screen = open(ShareWeiboActivity.class);
		// Read after open(): opening the Weibo screen is what signs in and sets the token.
		Oauth2AccessToken token = WeiboSharer.accessToken;
		assertTrue(token.isSessionValid());
		assertEquals("I caught a golden shark!", screen.editText.getText().toString());
		assertEquals("116", screen.counterView.getText().toString());
		assertPicture(screen, R.id.layout_picture, R.id.image_picture);

		send(screen, R.id.bt_weibo_ok);
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("nativeDidShareSuccess()"), ShadowNativeWrapper.callbacks);
		assertEquals("Shared successfully!", ShadowToast.getTextOfLatestToast());
		String calls = weiboCalls();
		// A post with a picture goes to statuses/upload; a text-only post goes to statuses/update,
		// as checked further down.
		assertTrue(calls, calls.contains("statuses/upload -> ") && calls.contains("\"text\":\"I caught a golden shark!\""));
		// the share event follows the game's account and the uid the game names
		assertTrue(calls, calls.contains("\"idstr\":\"2758565493\",\"screen_name\":\"FishingJoy2\""));
		assertTrue(calls, calls.contains("\"idstr\":\"1000000001\",\"screen_name\":\"influencer\""));

		// signed in already; a picture that is not there fails the post
		NativeWrapper.shareItem(item("Where is my picture?", "/sdcard/none.png"));
		send(open(ShareWeiboActivity.class), R.id.bt_weibo_ok);
		// Same object, so a valid token is reused and no second sign-in happens.
		assertSame(token, WeiboSharer.accessToken);
		assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
		// A failed post gives a toast only. The game gets no nativeDidShareSuccess.
		assertTrue(ShadowNativeWrapper.callbacks.isEmpty());
		// the service rejects an empty post
		NativeWrapper.shareItem(item("", null));
		send(open(ShareWeiboActivity.class), R.id.bt_weibo_ok);
		assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowNativeWrapper.callbacks.isEmpty());

		// without the share event nothing is followed
		ShadowNativeWrapper.switches.put("nativeShareEventOpened", false);
		NativeWrapper.shareItem(item("Text only", null));
		send(open(ShareWeiboActivity.class), R.id.bt_weibo_ok);
		calls = weiboCalls();
		assertTrue(calls, calls.contains("statuses/update -> ") && !calls.contains("friendships/create"));
		// With the share event switched off, a post still reports success to the game.
		assertEquals(Arrays.asList("nativeDidShareSuccess()"), ShadowNativeWrapper.callbacks);
	}

	@Test
	public void facebookShareSignsInOnceAndPostsWithOrWithoutPicture() throws Exception {
		NativeWrapper.shareItemToFacebook(item("Facebook catch", picture.getPath()));
		ShareFacebookActivity screen = open(ShareFacebookActivity.class);
		// The Facebook sign-in finishes in posted work, so the token is only in the session file
		// after idling.
		idle();
		String token = game.getSharedPreferences(FACEBOOK_SESSION, 0).getString("access_token", null);
		assertNotNull(token);
		assertEquals("Facebook catch", screen.editText.getText().toString());
		assertPicture(screen, R.id.layout_facebook_picture, R.id.image_facebook_picture);
		send(screen, R.id.bt_facebook_ok);
		assertEquals("Posted to Facebook Success!", ShadowToast.getTextOfLatestToast());

		NativeWrapper.shareItemToFacebook(item("Facebook text", null));
		screen = open(ShareFacebookActivity.class);
		// The second share reads the stored session instead of signing in again.
		assertEquals(token, screen.facebook.getAccessToken());
		send(screen, R.id.bt_facebook_ok);
		assertEquals("Posted to Facebook Success!", ShadowToast.getTextOfLatestToast());

		NativeWrapper.shareItemToFacebook(item("Where is my picture?", "/sdcard/none.png"));
		send(open(ShareFacebookActivity.class), R.id.bt_facebook_ok);
		assertEquals("Send to Facebook failed!", ShadowToast.getTextOfLatestToast());
		// The two failures give different toasts: "Send ..." for a missing picture, "Posted ..."
		// for a post the service rejects.
		NativeWrapper.shareItemToFacebook(item("", null));
		send(open(ShareFacebookActivity.class), R.id.bt_facebook_ok);
		assertEquals("Posted to Facebook failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tencentShareSignsInFirstAndReportsThePost() throws Exception {
		NativeWrapper.shareItemToTencent(item("Tencent catch", picture.getPath()));
		ShareTencentActivity screen = open(ShareTencentActivity.class);
		assertTrue(SharePersistent.getInstance().getAccount(game).isValid());
		assertEquals("Tencent catch", screen.editText.getText().toString());
		assertPicture(screen, R.id.layout_tencent_picture, R.id.image_tencent_picture);
		send(screen, R.id.bt_tencent_ok);
		assertEquals("Shared successfully!", ShadowToast.getTextOfLatestToast());
		// send() clears the log, so entry 0 is this post. A picture makes it t/add_pic.
		assertTrue(ShadowLog.getLogsForTag("WeiboAPI").get(0).msg.startsWith("posted t/add_pic Tencent catch"));

		NativeWrapper.shareItemToTencent(item("", null));
		send(open(ShareTencentActivity.class), R.id.bt_tencent_ok);
		assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterShareLogsInThroughTheAuthorizationPageAndPosts() throws Exception {
		NativeWrapper.shareItemToTwitter(item("Twitter catch", picture.getPath()));
		// The request token is fetched off the main thread, so this polls for the authorization
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterAuthDialog);
		TwitterAuthDialog page = (TwitterAuthDialog) ShadowDialog.getLatestDialog();
		String url = shadowOf(page.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://api.twitter.example/oauth/authorize?oauth_token="));
		// the player approves; the page goes to the callback URL, which the web view client catches
		HttpURLConnection approve = (HttpURLConnection) new URL(url).openConnection();
		approve.setInstanceFollowRedirects(false);
		String callback = approve.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("twitterapp://connect?"));
		// true means the web view client takes the callback URL itself instead of loading it.
		assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, callback));
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		SharedPreferences store = game.getSharedPreferences("twitter-session", 0);
		assertTrue(store.getString("user_name", "").startsWith("Player "));

		ShareTwitterActivity screen = open(ShareTwitterActivity.class);
		assertEquals("Twitter catch", screen.editText.getText().toString());
		assertPicture(screen, R.id.layout_twitter_picture, R.id.image_twitter_picture);
		assertEquals("Posted to Twitter", post(screen));
		assertEquals(1, served("/1.1/statuses/update_with_media.json"));

		// the stored token is used: straight to the screen
		NativeWrapper.shareItemToTwitter(item("Twitter text", null));
		assertEquals("Posted to Twitter", post(open(ShareTwitterActivity.class)));
		assertEquals(1, served("/1.1/statuses/update.json"));
		// Only one request_token over both shares: the second post used the token saved in
		// twitter-session.
		assertEquals(1, served("/oauth/request_token"));
		NativeWrapper.shareItemToTwitter(item("Where is my picture?", "/sdcard/none.png"));
		assertEquals("Post to Twitter failed", post(open(ShareTwitterActivity.class)));
	}

	@Test
	public void weChatShareNeedsWeChatWithTheApi() throws Exception {
		assertFalse(NativeWrapper.isWeixinRegisted());
		assertFalse(NativeWrapper.isWXSupported());
		NativeWrapper.shareItemToWeixin(item("WeChat catch", picture.getPath()));
		idle();
		assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());

		// Version 300 is installed but too old for sharing; 500 is enough.
		installWeChat(300);
		assertFalse(NativeWrapper.isWXSupported());
		NativeWrapper.shareItemToWeixin(item("WeChat catch", picture.getPath()));
		idle();
		assertEquals("This WeChat version does not support sharing", ShadowToast.getTextOfLatestToast());

		installWeChat(500);
		assertTrue(NativeWrapper.isWeixinRegisted());
		assertTrue(NativeWrapper.isWXSupported());
		NativeWrapper.shareItemToWeixin(item("WeChat catch", picture.getPath()));
		idle();
		assertEquals("Shared successfully!", ShadowToast.getTextOfLatestToast());
		NativeWrapper.shareItemToWeixin(item("Where is my picture?", "/sdcard/none.png"));
		idle();
		assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendsLoginInfoFriendsInvitesAndLogout() throws Exception {
		assertFalse(NativeWrapper.MultiModeIsAuthValid());
		NativeWrapper.MultiModeLogin();
		idle();
		assertEquals(Arrays.asList("nativeMultiModeDidLogin()"), ShadowNativeWrapper.callbacks);
		assertTrue(NativeWrapper.MultiModeIsAuthValid());
		// Kept so the friends and info answers can be checked against the signed-in uid.
		long uid = WeiboSharer.mUid;

		NativeWrapper.MultiModeRequestMyUserInfo();
		idle();
		assertEquals(String.valueOf(uid), new JSONObject(argument("nativeMultiModeGotMyInfo")).getString("idstr"));
		NativeWrapper.MultiModeRequestFriendsInfo();
		idle();
		String friends = argument("nativeMultiModeGotFriendsInfo");
		JSONArray list = new JSONArray(friends);
		assertEquals(5, list.length());
		assertEquals(String.valueOf(uid + 1), list.getJSONObject(0).getString("idstr"));
		NativeWrapper.MultiModeRequestFriendCanInvited();
		// Checked without idling: this answer reaches the game without going through the main
		// looper.
		assertEquals(friends, argument("nativeMultiModeGotFriendCanInvited"));

		NativeWrapper.MultiModeRequestInviteFriends("[{\"username\":\"ann\",\"userid\":\"11\",\"phoneid\":\"\"},"
				+ "{\"username\":\"bob\",\"userid\":\"12\",\"phoneid\":\"p12\"}]", "Come fishing ", " http://game.example/");
		idle();
		assertEquals(Arrays.asList("nativeMultiModeInviteSuccess(11, )", "nativeMultiModeInviteSuccess(12, p12)"),
				ShadowNativeWrapper.callbacksNamed("nativeMultiModeInviteSuccess"));
		String calls = weiboCalls();
		// In the logged JSON the slashes appear escaped as \/.
		assertTrue(calls, calls.contains("\"text\":\"Come fishing @ann@bob http:\\/\\/game.example\\/\""));
		// The invite picture is one of pic_weibo_000 to pic_weibo_011.
		assertTrue(calls, calls.matches("(?s).*pictures.example\\\\/invite\\\\/pic_weibo_0(0\\d|1[01]).jpg.*"));

		NativeWrapper.MultiModeLogout();
		assertFalse(NativeWrapper.MultiModeIsAuthValid());
		assertTrue(PlatformWrapper.getBooleanForKey("MultiModeLogout"));
		assertNull(WeiboSharer.accessToken);
		assertEquals(0, WeiboSharer.mUid);
		// Logout empties the stored token as well as the one in memory, so a restart does not sign
		// in again.
		assertEquals("", WeiboTokenStore.readAccessToken(game).getToken());

		// after a logout the web sign-in is used, which clears the flag
		ShadowNativeWrapper.callbacks.clear();
		NativeWrapper.MultiModeLogin();
		idle();
		assertEquals(Arrays.asList("nativeMultiModeDidLogin()"), ShadowNativeWrapper.callbacks);
		assertTrue(NativeWrapper.MultiModeIsAuthValid());
		// a sign-in the player cancels
		new AuthDialogListener().onCancel();
		idle();
		assertEquals(1, ShadowNativeWrapper.callbacksNamed("nativeMultiModeDidLoginCancel").size());
		// a sign-in answer without a session is no login; one without a uid signs in without it
		Bundle values = new Bundle();
		values.putString("uid", "1234567890");
		new AuthDialogListener().onComplete(values);
		idle();
		// The uid-only answer counts as a cancel, so there are two cancels and the login count is
		// still one.
		assertEquals(2, ShadowNativeWrapper.callbacksNamed("nativeMultiModeDidLoginCancel").size());
		assertEquals(1, ShadowNativeWrapper.callbacksNamed("nativeMultiModeDidLogin").size());
		values = new Bundle();
		values.putString("access_token", "token");
		values.putString("expires_in", "3600");
		new AuthDialogListener().onComplete(values);
		idle();
		assertEquals(2, ShadowNativeWrapper.callbacksNamed("nativeMultiModeDidLogin").size());
		// A session without a uid leaves mUid at 0.
		assertEquals(0, WeiboSharer.mUid);
	}

	@Test
	public void shareScreenCountersAllow140Characters() throws Exception {
		// Exactly 140 'a's, the limit. At 140 the counter shows 0 and sending is allowed; at 142
		// it shows 2 and the button is off; at 139 it shows 1.
		String full = String.format("%140s", "").replace(' ', 'a');
		int[][] screens = { { R.id.edit_weibo, R.id.tv_counter, R.id.bt_weibo_ok },
				{ R.id.edit_facebook, R.id.tv_facebook_counter, R.id.bt_facebook_ok },
				{ R.id.edit_tencent, R.id.tv_tencent_counter, R.id.bt_tencent_ok },
				{ R.id.edit_twitter, R.id.tv_twitter_counter, R.id.bt_twitter_ok } };
		Class<?>[] sharers = { WeiboSharer.class, FacebookSharer.class, TencentShare.class, TwitterShare.class };
		Class<?>[] types = { ShareWeiboActivity.class, ShareFacebookActivity.class, ShareTencentActivity.class,
				ShareTwitterActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Each screen reads its sharer's pending item when it is created, so it needs one,
			// here with an empty title.
			ReflectionHelpers.setStaticField(sharers[i], "pendingItems", item("", null));
			Activity screen = Robolectric.buildActivity(types[i].asSubclass(Activity.class)).setup().get();
			TextView edit = (TextView) screen.findViewById(screens[i][0]);
			TextView counter = (TextView) screen.findViewById(screens[i][1]);
			View send = screen.findViewById(screens[i][2]);
			edit.setText(full);
			assertEquals("0", counter.getText().toString());
			assertTrue(send.isEnabled());
			edit.setText(full + "bb");
			assertEquals("2", counter.getText().toString());
			assertFalse(send.isEnabled());
			edit.setText(full.substring(1));
			assertEquals("1", counter.getText().toString());
			assertTrue(send.isEnabled());
		}
	}

	@Test
	public void expiredSignInsAreRenewedOrReported() throws Exception {
		// A token that expired a second ago, so every service sees it as invalid.
		long past = System.currentTimeMillis() - 1000;
		WeiboTokenStore.writeAccessToken(game, new Oauth2AccessToken("old-token", past, "1234567890"));
		// Makes the Weibo sharer re-read the store that was just written.
		WeiboSharer.initialized(game);
		assertFalse(NativeWrapper.MultiModeIsAuthValid());
		NativeWrapper.MultiModeRequestFriendsInfo();
		idle();
		assertTrue(argument("nativeMultiModeGotFriendsInfo_OutOfTime").contains("\"error_code\":401"));

		game.getSharedPreferences(FACEBOOK_SESSION, 0).edit().putString("access_token", "old-token")
				.putLong("access_expires", past).commit();
		NativeWrapper.shareItemToFacebook(item("Facebook catch", null));
		open(ShareFacebookActivity.class);
		idle();
		SharedPreferences session = game.getSharedPreferences(FACEBOOK_SESSION, 0);
		// Opening the screen with an expired Facebook session signs in again and stores a new
		// token and a later expiry.
		assertNotEquals("old-token", session.getString("access_token", null));
		assertTrue(session.getLong("access_expires", 0) > System.currentTimeMillis());

		SharePersistent.getInstance().saveAccount(game, new Account("old-token", past));
		NativeWrapper.shareItemToTencent(item("Tencent catch", null));
		open(ShareTencentActivity.class);
		Account account = SharePersistent.getInstance().getAccount(game);
		assertNotEquals("old-token", account.getAccessToken());
		assertTrue(account.isValid());
	}

	@Test
	public void friendsAnswersBecomeTheFriendsJsonOrTimeOuts() throws Exception {
		FriendsInfoListener listener = new FriendsInfoListener();
		listener.onComplete("{\"users\":[{\"id\":7,\"idstr\":\"7\",\"screen_name\":\"seven\",\"gender\":\"m\","
				+ "\"profile_image_url\":\"http://weibo.example/7.jpg\"}],\"total_number\":1}");
		// an entry without its avatar drops the list
		listener.onComplete("{\"users\":[{\"idstr\":\"8\",\"screen_name\":\"eight\"}]}");
		listener.onError(new WeiboException("{\"error\":\"timeout\"}"));
		listener.onError(new WeiboException("Gateway Time-out"));
		listener.onIOException(new IOException("no route"));
		new MyInfoListener().onIOException(new IOException("no route"));
		idle();
		List<String> got = ShadowNativeWrapper.callbacksNamed("nativeMultiModeGotFriendsInfo");
		// Strips "name(" and the closing ")" to leave the JSON argument.
		JSONObject friend = new JSONArray(got.get(0).replaceFirst("^[^(]*\\((.*)\\)$", "$1")).getJSONObject(0);
		// Only idstr, screen_name, profile_image_url and phoneid are kept. id and gender from the
		// answer are dropped.
		assertEquals(4, friend.length());
		assertEquals("7", friend.getString("idstr"));
		assertEquals("seven", friend.getString("screen_name"));
		assertEquals("http://weibo.example/7.jpg", friend.getString("profile_image_url"));
		assertEquals("", friend.getString("phoneid"));
		// The entry without an avatar gives an empty argument, not a partial list.
		assertEquals("nativeMultiModeGotFriendsInfo()", got.get(1));
		// Error texts are passed on as they came; an IOException gives an empty argument.
		assertEquals(Arrays.asList("nativeMultiModeGotFriendsInfo_OutOfTime({\"error\":\"timeout\"})",
				"nativeMultiModeGotFriendsInfo_OutOfTime(Gateway Time-out)", "nativeMultiModeGotFriendsInfo_OutOfTime()"),
				ShadowNativeWrapper.callbacksNamed("nativeMultiModeGotFriendsInfo_OutOfTime"));
		assertEquals(Arrays.asList("nativeMultiModeGotMyInfoOutOfTime()"),
				ShadowNativeWrapper.callbacksNamed("nativeMultiModeGotMyInfoOutOfTime"));
	}

	@Test
	public void sharingWaitsForTheGameSwitches() throws Exception {
		// nativeSupportTwitter off blocks Twitter alone; nativeShareKitEnabled off blocks every
		// share, WeChat included.
		ShadowNativeWrapper.switches.put("nativeSupportTwitter", false);
		NativeWrapper.shareItemToTwitter(item("Twitter catch", null));
		ShadowNativeWrapper.switches.put("nativeSupportTwitter", true);
		ShadowNativeWrapper.switches.put("nativeShareKitEnabled", false);
		NativeWrapper.shareItem(item("Weibo catch", null));
		NativeWrapper.shareItemToFacebook(item("Facebook catch", null));
		NativeWrapper.shareItemToTencent(item("Tencent catch", null));
		NativeWrapper.shareItemToTwitter(item("Twitter catch", null));
		NativeWrapper.shareItemToWeixin(item("WeChat catch", null));
		idle();
		// Nothing started, toasted or shown: the blocked shares stop before any screen or sign-in.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static void idle() {
		// Runs only what is queued on the main looper. Work on other threads needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 250 x 20 ms, about 5 s, for background work. It idles once more before the
		// last check.
		for (int i = 0; i < 250 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue(done.call());
	}

	private static Hashtable<String, String> item(String title, String image) {
		Hashtable<String, String> item = new Hashtable<String, String>();
		item.put("title", title);
		// Hashtable rejects null values, so a share without a picture has no "image" key at all.
		if (image != null) {
			item.put("image", image);
		}
		return item;
	}

	/** Opens the share screen the game started. */
	private <T extends Activity> T open(Class<T> type) {
		// The screen is started from work posted by the native call, so the looper must idle
		// first.
		idle();
		// Takes the intent off the queue, so each open() gets the next started screen.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built with the game's intent, so the screen sees the item the game sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void send(Activity screen, int button) {
		// Cleared before the click, so callbacks, toasts and logs asserted afterwards come from
		// this send only.
		ShadowNativeWrapper.callbacks.clear();
		ShadowToast.reset();
		ShadowLog.clear();
		screen.findViewById(button).performClick();
		idle();
	}

	/** Sends from the Twitter screen and waits for the answer's toast. */
	private static String post(ShareTwitterActivity screen) throws Exception {
		send(screen, R.id.bt_twitter_ok);
		// The Twitter answer comes on a background thread. send() reset the toasts, so any toast
		// is this post's answer.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The picture preview is shown, decoded at half size. */
	private static void assertPicture(Activity screen, int frame, int image) {
		assertEquals(View.VISIBLE, screen.findViewById(frame).getVisibility());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(image)).getDrawable();
		assertEquals(160, shown.getBitmap().getWidth());
		assertEquals(100, shown.getBitmap().getHeight());
	}

	private static void installWeChat(int versionCode) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionCode = versionCode;
		// Installed on the package manager of the activity PlatformWrapper holds, which is where
		// the WeChat checks look.
		shadowOf(PlatformWrapper.getActivity().getPackageManager()).installPackage(wechat);
	}

	/** What the Weibo API stand-in answered, one call a line. */
	private static String weiboCalls() {
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem call : ShadowLog.getLogsForTag("SinaWeiboAPI")) {
			calls.append(call.msg).append('\n');
		}
		return calls.toString();
	}

	/** The argument of the last native callback of that name. */
	private static String argument(String callback) {
		List<String> calls = ShadowNativeWrapper.callbacksNamed(callback);
		assertFalse(callback, calls.isEmpty());
		String call = calls.get(calls.size() - 1);
		// Cuts "name(" and the closing ")": "cb(x)" gives "x". Only the last call of that name
		// counts.
		return call.substring(callback.length() + 1, call.length() - 1);
	}

	private static int served(String path) {
		int count = 0;
		// Server threads append to this list, so it is read under its lock.
		synchronized (StandInServer.requests) {
			for (StandInServer.Request request : StandInServer.requests) {
				count += request.path.equals(path) ? 1 : 0;
			}
		}
		return count;
	}
}
