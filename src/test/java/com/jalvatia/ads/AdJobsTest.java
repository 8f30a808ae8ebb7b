package com.jalvatia.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyledor.android.stats.CocoaData;
import com.jalvatia.data.DownloadedAppInfo;
import com.jalvatia.engine.JalvaTiaService;
import com.jalvatia.response.AdResponse;
import com.jalvatia.v4.ads.BannerAd;
import com.jalvatia.v4.ads.CountdownView;
import com.jalvatia.v4.storage.PackageDownloadDao;
import com.jalvatia.v4.u.ToastMessages;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.cocos2dx.FishingJoy2.FishingJoy2;
import org.cocos2dx.FishingJoy2.R;
import org.cocos2dx.game.ShadowNativeWrapper;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.server.AdRoutes;
import org.cocos2dx.server.StandInServer;
import org.cocos2dx.server.StatsTunnelRoutes;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The ad SDK's jobs as the native game starts them through NativeWrapper, against the stand-in
 * ad, report and APK servers (AdRoutes). The test plays the parts of the system the game relies
 * on: it binds the download service when the SDK asks for it, and tells the web views that their
 * page has loaded and what the page opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdJobsTest {
	/**
	 * Requests to this host and path are ad requests; ads() keeps those with evt=1 and a given
	 * adtype.
	 */
	static final String AD = "service.adnetwork.example/core/url";
	/**
	 * Requests to this host and path are download reports, as read by reported().
	 */
	static final String REPORT = "service.example/core/url";
	static final String PUBLISHER = "standin-publisher-0001";

	/**
	 * Static so that ServiceBinding can create the service lazily and tearDown and resetSdk can
	 * reach it.
	 */
	static ServiceController<JalvaTiaService> service;
	Application app;
	FishingJoy2 game;

	/** The system's part in a binding: the service is created when the client first uses it. */
	public static final class ServiceBinding extends Binder {
		@Override
		public IInterface queryLocalInterface(String descriptor) {
			// The service is created on the first binder query, not at bind time, so a test that
			// never touches the download path never creates it.
			if (service == null) {
				service = Robolectric.buildService(JalvaTiaService.class).create();
			}
			return service.get().onBind(null).queryLocalInterface(descriptor);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Static SDK state from an earlier test in the same process would otherwise leak in, so it
		// is cleared before the activity starts.
		resetSdk();
		ShadowNativeWrapper.reset();
		// Port 80 is the default port for the http addresses the SDK requests without a port.
		StandInServer.start(80);
		AdRoutes.install();
		// Install first, then reset, so that switches such as fill and apkSize set by an earlier
		// test go back to their defaults.
		AdRoutes.reset();
		StatsTunnelRoutes.install();
		StatsTunnelRoutes.reset();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free blocks on external storage so downloads find room; DownloadRulesTest
		// registers zero free blocks to get DISK_FULL.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Must be registered before the activity is built, since the game may bind the service
		// during setup.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.jalvatia.service").setPackage(app.getPackageName()),
				new ComponentName(app, JalvaTiaService.class), new ServiceBinding());
		game = Robolectric.buildActivity(FishingJoy2.class).setup().get();
		// Cleared after setup so each test counts only the requests and callbacks its own steps
		// cause.
		StandInServer.requests.clear();
		ShadowNativeWrapper.callbacks.clear();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// Destroyed here because it is static and, once created, would otherwise outlive the
			// test.
			service.destroy();
		}
		resetSdk();
	}

	/** The SDK's process-wide objects outlive a test: each test starts with none. */
	public static void resetSdk() throws Exception {
		// Nulled first so the next ServiceBinding query builds a fresh service.
		service = null;
		String[][] fields = { { "com.jalvatia.engine.JalvaTiaClient", "sInstance", "sService" },
				{ "com.jalvatia.engine.DownloadManager", "instance" }, { "com.jalvatia.v4.l.NetworkMonitor", "instance" },
				{ "com.jalvatia.v4.util.FileUtils", "appContext" }, { "com.jalvatia.v4.storage.DownloadDbHelper", "instance" },
				{ "com.jalvatia.v4.util.StatsReporter", "instance" }, { "com.jalvatia.engine.ReportSubmitter", "instance" },
				{ "com.jalvatia.v4.util.AdSettings", "instance" }, { "com.jalvatia.ads.InterstitialAd", "engine" },
				{ "com.jalvatia.ads.MoreGameAd", "engine" }, { "com.jalvatia.ads.AdActivity", "downloadedApps" },
				{ "com.jalvatia.v4.ads.BaseAdView", "userAgent", "publisherId", "appVersion", "downloadedApps", "preDownloadList" },
				{ "com.cyledor.android.stats.CocoaData", "appId" }, { "com.cyledor.android.stats.ConfigSyncManager", "instance" },
				{ "com.cyledor.android.stats.ConfigStore", "instance" } };
		// Entry 0 names the class and entries 1 onward name its static fields, hence the loop
		// starts at 1.
		for (String[] owner : fields) {
			for (int i = 1; i < owner.length; i++) {
				set(owner[0], owner[i], null);
			}
		}
		set("com.jalvatia.v4.ads.BaseAdView", "configLoaded", false);
		set("com.jalvatia.v4.ads.BaseAdView", "preDownloadScheduled", false);
		set("com.cyledor.android.stats.ConfigSyncManager", "startupChecks", 0);
		set("com.cyledor.android.stats.CocoaData4SDK", "apps", new HashMap<Object, Object>());
	}

	private static void set(String owner, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that class itself, and set(null, …) only
		// works for static fields.
		Field field = Class.forName(owner).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	public void theBannerShowsTheAdOfItsPlacementAndItsRefreshesAreCountedWhenRemoved() throws Exception {
		NativeWrapper.initMoreGame();
		NativeWrapper.addJalvaTiaFixed(1);
		await(() -> ShadowNativeWrapper.callbacks.contains("nativeAdViewWillShow()"));
		Map<String, String> ad = ads("1").get(0);
		assertEquals("YOUR_PLACEMENT_ID_1", ad.get("placeid"));
		assertEquals(PUBLISHER, ad.get("pid"));
		ViewGroup adLayout = game.findViewById(R.id.adLayout);
		WebView page = find(adLayout, WebView.class);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("YOUR_PLACEMENT_ID_1 for " + PUBLISHER));

		// the page closes itself: the game hears it and the banner asks for its next ad
		open(page, "jalvatia://dismiss");
		// Dismissing both tells the game the view hides and makes the banner send a second
		// adtype=1 request.
		await(() -> ShadowNativeWrapper.callbacks.contains("nativeAdViewWillHide()") && ads("1").size() == 2);
		ViewGroup host = (ViewGroup) adLayout.getChildAt(0);
		TextView label = new TextView(game);
		// Removal must take out only the SDK's views: the host is left with just this label.
		host.addView(label); // a view of the game's beside the ad: it stays
		NativeWrapper.removeJalvaTiaFix();
		// Removing the banner sends one counter report with tt=1 refresh and evt=111.
		await(() -> queries("service.adnetwork.example/core/counter").size() == 1);
		Map<String, String> counter = queries("service.adnetwork.example/core/counter").get(0);
		assertEquals("1", counter.get("tt"));
		assertEquals("111", counter.get("evt"));
		assertEquals(1, host.getChildCount());
		assertEquals(label, host.getChildAt(0));
	}

	@Test
	public void theConfigsAdSwitchKeepsTheBannerOffUntilAConfigChangeTurnsItOn() throws Exception {
		StatsTunnelRoutes.setConfig("YOUR_ANALYTICS_APP_KEY", "adconfig.ad_switch", "0");
		NativeWrapper.addJalvaTiaFixed(1); // the config is not known yet
		await(() -> ads("1").size() == 1);
		// idleFor moves the main looper clock forward so posted delayed work runs; idle() alone
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> !CocoaData.getBoolean("adconfig.ad_switch", true));
		NativeWrapper.removeJalvaTiaFix();
		NativeWrapper.addJalvaTiaFixed(1);
		// idle is real time; a second add while the switch reads false must send no new ad
		// request.
		idle(300);
		assertEquals(1, ads("1").size());

		StatsTunnelRoutes.setConfig("YOUR_ANALYTICS_APP_KEY", "adconfig.ad_switch", "1");
		// Fifteen minutes of looper time lets the SDK's delayed work pick up the new config value
		// and ask for an ad again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		await(() -> ads("1").size() == 2);
	}

	@Test
	public void theInterstitialShowsOverTheGameWithItsCloseButtonOrItsCountdown() throws Exception {
		NativeWrapper.initMoreGame();
		// Not ready yet: no window is added, and the game's own window stays the only one.
		NativeWrapper.showInnerAd(); // before the ad is there: nothing shows
		await(() -> new InterstitialAd(game).isReady());
		assertEquals(1, windows().size());

		NativeWrapper.showFullScreenAd();
		shadowOf(Looper.getMainLooper()).idle();
		// The close button appears 300 ms after the panel shows, so the looper clock is moved that
		// far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the close button comes
		View panel = windows().get(1);
		assertTrue(shadowOf(find(panel, WebView.class)).getLastLoadDataWithBaseURL().data.contains("(type 6)"));
		find(panel, ImageView.class).performClick(); // the close button
		// Closing removes the panel window and requests the next interstitial, making two adtype=6
		// requests.
		await(() -> windows().size() == 1 && ads("6").size() == 2);
		assertEquals("YOUR_INTERSTITIAL_PLACEMENT_ID", ads("6").get(1).get("placeid"));

		// Close mode 2 shows a countdown starting at "5" instead of waiting for a click; six
		// seconds later the panel is gone.
		new InterstitialAd(game).setCloseMode(2);
		await(() -> new InterstitialAd(game).isReady());
		NativeWrapper.checkMoreGameReward();
		idle(100);
		CountdownView countdown = find(windows().get(1), CountdownView.class);
		assertEquals("5", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, windows().size());
	}

	@Test
	public void theMoreGamePageAnswersItsPagingAndClosingOrFailingReachesTheGame() throws Exception {
		// With no fill, initMoreGame still reports nativeMoreGameViewClosed to the game.
		AdRoutes.fill = false;
		NativeWrapper.initMoreGame();
		await(() -> ShadowNativeWrapper.callbacks.contains("nativeMoreGameViewClosed()"));

		AdRoutes.fill = true;
		NativeWrapper.showMoreGame(0); // not loaded: it asks again
		await(() -> new MoreGameAd(game).isReady());
		// With 2 no window is added; with 0 the page opens below.
		NativeWrapper.showMoreGame(2);
		idle(100);
		assertEquals(1, windows().size());
		NativeWrapper.showMoreGame(0);
		idle(100);
		View panel = windows().get(1);
		WebView page = find(panel, WebView.class);
		// The start and end bounds are inclusive: start=3, end=5 answers three items, the first
		// being "Game 3". The paging request is sent with evt=9, ep=5 and adtype=8.
		open(page, "jalvatia://more?start=3&end=5&callback=onMore");
		await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onMore('"));
		JSONObject more = new JSONObject(answer(page, "onMore"));
		assertEquals(3, more.getJSONArray("items").length());
		assertEquals("Game 3", more.getJSONArray("items").getJSONObject(0).getString("name"));
		Map<String, String> paging = queries(AD).stream().filter(q -> "9".equals(q.get("evt"))).findFirst().get();
		assertEquals("5", paging.get("ep"));
		assertEquals("8", paging.get("adtype"));

		ShadowNativeWrapper.callbacks.clear();
		// Asserted without await: open() idles the looper, which is enough for the window removal
		// and the callback.
		open(page, "jalvatia://dismiss");
		assertEquals(1, windows().size());
		assertTrue(ShadowNativeWrapper.callbacks.contains("nativeMoreGameViewClosed()"));
	}

	@Test
	public void aClickOnTheAdDownloadsTheAppAndAsksToInstallIt() throws Exception {
		WebView page = banner(2);
		String pkg = AdRoutes.packageFor("YOUR_PLACEMENT_ID_2");
		File apk = archive(pkg);
		open(page, AdRoutes.apkUrl(pkg));
		Intent install = awaitStarted();

		assertArrayEquals(AdRoutes.apkContent("/apk/" + pkg + ".apk"), Files.readAllBytes(apk.toPath()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(ToastMessages.downloadDone, done.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(apk.getName(), new PackageDownloadDao().queryByPackageName(pkg));
		// Download reports are sent asynchronously; evt=23 must arrive, and evt=25 exactly once.
		await(() -> reported("pkg", pkg).stream().anyMatch(q -> "23".equals(q.get("evt"))));
		assertEquals(1, reported("pkg", pkg).stream().filter(q -> "25".equals(q.get("evt"))).count());
	}

	@Test
	public void theDownloadManagerChecksForInstalledDownloadedDuplicateAndUnnamedApps() throws Exception {
		// A larger file keeps the first download running while the repeat click at 290 arrives.
		AdRoutes.apkSize = 2 * 1024 * 1024;
		WebView page = banner(3);
		String pkg = AdRoutes.packageFor("YOUR_PLACEMENT_ID_3");
		File apk = archive(pkg);
		// An address without the #pkg=… part that apkUrl adds is refused and reported with err
		// 2201.
		open(page, "jalvatia://download?url=" + Uri.encode("http://service.adnetwork.example/apk/any.apk") + "&adinfo=");
		await(() -> reported("err", "2201").size() == 1);

		open(page, AdRoutes.apkUrl(pkg));
		// A second click on the same running download toasts ALREADY_DOWNLOADING and reports 2204.
		open(page, AdRoutes.apkUrl(pkg));
		await(() -> reported("err", "2204").size() == 1);
		assertEquals(ToastMessages.ALREADY_DOWNLOADING, ShadowToast.getTextOfLatestToast());
		awaitStarted();

		// When the file is already complete, the existing APK is offered for install and 2203 is
		// reported.
		open(page, AdRoutes.apkUrl(pkg));
		assertEquals(apk.getAbsolutePath(), awaitStarted().getData().getPath());
		await(() -> reported("err", "2203").size() == 1);

		installed(pkg);
		// When the app is installed, it is launched instead and 2202 is reported.
		open(page, AdRoutes.apkUrl(pkg));
		assertEquals(pkg, awaitStarted().getComponent().getPackageName());
		await(() -> reported("err", "2202").size() == 1);
		// fetched once: the size probe and three ranges
		assertEquals(4, queries("service.adnetwork.example/apk/" + pkg + ".apk").size());
	}

	@Test
	public void appsAndAdImagesArePreDownloadedOnWifiAndTheReadyAdsInstallFromThere() throws Exception {
		// For the default publisher, pkg is "com.example.pre.standinpublisher0001".
		String pkg = "com.example.pre." + PUBLISHER.replace("-", "");
		File apk = archive(pkg);
		banner(1);
		// Ten seconds of looper time let the banner ask for the pre-download list (adtype=7).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> reported("adtype", "7").size() == 1);
		idle(300);
		assertEquals(0, queries("service.adnetwork.example/apk/" + pkg + ".apk").size()); // not on Wi-Fi

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The SDK learns of Wi-Fi from this broadcast; the network change alone is not seen.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		File dir = apk.getParentFile();
		// The APK is fetched once, while each call adds one more .png image: 1, then 2.
		for (int start = 0; start < 2; start++) { // two starts of the game on the same day: one image each
			com.jalvatia.engine.JalvaTiaClient.getInstance(game, null).getPreDownloadList(PUBLISHER, "1.1.8");
			final int images = start + 1;
			await(() -> apk.length() == AdRoutes.apkSize && dir.list((d, name) -> name.endsWith(".png")).length == images);
		}
		// The later list calls reuse the first fetch: the server gets one adtype=7 request.
		assertEquals(1, reported("adtype", "7").stream().filter(q -> "1".equals(q.get("evt"))).count());
		await(() -> reported("pid", PUBLISHER).stream().anyMatch(q -> "23".equals(q.get("evt")) && pkg.equals(q.get("pkg"))));

		AdView banner = find(game.findViewById(R.id.adLayout), AdView.class);
		// The first call asks for the ready ads; the second, after they arrive, shows the install
		// banner.
		banner.loadPreDownAd(); // asks for the ready ads
		idle(300);
		banner.loadPreDownAd();
		BannerAd install = find(banner, BannerAd.class);
		assertTrue(find(install, TextView.class, "Pre app") != null && find(install, TextView.class, "您已下载") != null);
		clickable(install).performClick(); // its install button
		assertEquals(apk.getAbsolutePath(), awaitStarted().getData().getPath());
	}

	@Test
	public void theBuiltInAppIsCopiedFromTheAssetsAndTheNotificationActionLaunchesOrInstalls() throws Exception {
		WebView page = banner(1);
		open(page, "jalvatia://market");
		// The built-in APK is a byte-for-byte copy of the asset file, written to the download
		// folder.
		File market = new File(downloadDir(), "AnzhuoMarket.apk");
		Intent install = awaitStarted();
		assertEquals(market.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/random").toPath()), Files.readAllBytes(market.toPath()));
		await(() -> queries(AD).stream().anyMatch(q -> "41".equals(q.get("evt")) && "2".equals(q.get("ct"))));

		String pkg = "com.anzhuoshangdian.market";
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(market.getAbsolutePath(), info(pkg));
		// With the app not installed, this action starts an install; once it is installed, the
		// same action launches the app.
		Intent action = new Intent("action.download.finish.pending").putExtra("full_path", market.getAbsolutePath())
				.putExtra("pkg_name", pkg);
		app.sendBroadcast(action);
		assertEquals(market.getAbsolutePath(), awaitStarted().getData().getPath());
		installed(pkg);
		app.sendBroadcast(action);
		assertEquals(Intent.ACTION_MAIN, awaitStarted().getAction());
	}

	@Test
	public void theAdActivityShowsAnAdResponseFullScreenAndHandlesItsPage() throws Exception {
		// opened with no ad view in the process (as after the system restored it)
		AdResponse response = AdResponse.parse("{\"result\":true,\"format\":\"html\",\"items\":[{\"content\":\"<p>restored</p>\"}]}");
		// Built with only the response extra, so the activity must not need an ad view from the
		// process.
		AdActivity restored = Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class)
				.putExtra("response", response)).setup().get();
		WebView restoredPage = find(restored.getWindow().getDecorView(), WebView.class);
		assertEquals("<p>restored</p>", shadowOf(restoredPage).getLastLoadDataWithBaseURL().data);
		restored.webView.loadWebAd(AdResponse.parse("{\"result\":true,\"format\":\"html\",\"items\":[{\"content\":\"<p>again</p>\"}]}"));
		assertEquals("<p>again</p>", shadowOf(restoredPage).getLastLoadDataWithBaseURL().data);
		// its page asks which apps are there: none named gets no answer; one downloaded, not installed
		String kept = "com.example.kept";
		archive(kept);
		DownloadedAppInfo keptApk = new DownloadedAppInfo();
		keptApk.setFileName(kept + ".apk");
		AdActivity.downloadedApps = new ArrayList<DownloadedAppInfo>(Arrays.asList(keptApk));
		open(restoredPage, "jalvatia://apps?callback=onApps");
		// No apps parameter: nothing is loaded into the page, so the last loaded URL stays null.
		assertEquals(null, shadowOf(restoredPage).getLastLoadedUrl());
		open(restoredPage, "jalvatia://apps?apps=" + kept + "&callback=onApps");
		assertEquals("{\"downloaded\":\"" + kept + "\"}", answer(restoredPage, "onApps"));

		NativeWrapper.initMoreGame();
		await(() -> new MoreGameAd(game).isReady());
		new MoreGameAd(game).showActivity(game, "YOUR_MOREGAME_PLACEMENT_ID");
		// The activity is not started by Robolectric on its own; the intent the game started is
		// built here.
		AdActivity screen = Robolectric.buildActivity(AdActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		WebView page = find(screen.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("(type 8)"));
		open(page, "jalvatia://more?start=1&end=1&callback=onMore");
		await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onMore('"));
		// The callback must be a plain function name; this one gets no script, so the last answer
		// stays onMore.
		open(page, "jalvatia://more?start=1&end=1&callback=alert(1)//"); // not a function name: no answer
		idle(300);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onMore('"));

		String pkg = AdRoutes.packageFor("game1");
		// adinfo is decoded and merged into the report, giving from=list alongside pid.
		open(page, "jalvatia://download?url=" + Uri.encode(AdRoutes.apkUrl(pkg)) + "&adinfo=from%3Dlist");
		await(() -> new File(downloadDir(), pkg + ".apk").length() == AdRoutes.apkSize && reported("pkg", pkg).size() > 0);
		Map<String, String> report = reported("pkg", pkg).get(0);
		assertEquals("list", report.get("from"));
		assertEquals(PUBLISHER, report.get("pid"));
		open(page, "jalvatia://dismiss");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void thePageLearnsWhichOfItsAppsAreInstalledOrDownloaded() throws Exception {
		WebView page = banner(1);
		String downloaded = AdRoutes.packageFor("YOUR_PLACEMENT_ID_1");
		archive(downloaded);
		open(page, AdRoutes.apkUrl(downloaded));
		awaitStarted();
		installed("com.example.installed");

		String ask = "jalvatia://apps?apps=com.example.installed," + downloaded + ",com.example.none&callback=onApps";
		// The first answer holds only the installed app while the downloaded list is fetched;
		// com.example.none never appears.
		open(page, ask); // the downloaded apps are not known yet: they are asked for
		assertEquals("{\"installed\":\"com.example.installed\"}", answer(page, "onApps"));
		idle(300);
		open(page, ask);
		assertEquals("{\"installed\":\"com.example.installed\",\"downloaded\":\"" + downloaded + "\"}", answer(page, "onApps"));
		open(page, "jalvatia://apps?callback=onNone"); // none named: no answer
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onApps"));
	}

	// --- the game's and the system's parts

	/** The banner of the placement type, its page loaded. */
	private WebView banner(int type) throws Exception {
		NativeWrapper.addJalvaTiaFixed(type);
		await(() -> ShadowNativeWrapper.callbacks.contains("nativeAdViewWillShow()"));
		WebView page = find(game.findViewById(R.id.adLayout), WebView.class);
		// Robolectric's web view loads no page, so the client is told by hand that the page
		// finished.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		return page;
	}

	/** The page opens an address (a link clicked, or the page's script). */
	static void open(WebView page, String url) {
		// The client's answer is not checked; the posted work it starts runs on the following
		// idle.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String answer(WebView page, String callback) {
		String script = shadowOf(page).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:" + callback + "('"));
		// Strips "javascript:", the callback name, "('" and the final "')".
		// "javascript:onApps('%7B%7D')" gives "%7B%7D", which decodes to "{}".
		return Uri.decode(script.substring(callback.length() + 13, script.length() - 2));
	}

	static File downloadDir() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/.com.jalvatia/Download");
	}

	public static PackageInfo info(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// This label is the "Pre app" text the pre-download banner shows.
		info.applicationInfo.nonLocalizedLabel = pkg.startsWith("com.example.pre.") ? "Pre app" : pkg;
		return info;
	}

	/** The APK of pkg in the download folder reads as that app's package. */
	File archive(String pkg) {
		File apk = new File(downloadDir(), pkg + ".apk");
		// Makes the path read as pkg's archive even before any bytes are written.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info(pkg));
		return apk;
	}

	void installed(String pkg) {
		shadowOf(app.getPackageManager()).installPackage(info(pkg));
		// A launcher activity gives the package a launch intent, which the SDK starts with
		// ACTION_MAIN.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	Intent awaitStarted() throws Exception {
		// Peek does not consume, then get does, so each awaitStarted waits for a new start.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	List<View> windows() {
		// Index 0 is the game's own window; ad panels are added after it.
		return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
	}

	/** The queries sent to host/path. */
	static List<Map<String, String>> queries(String hostPath) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		// Copied because the server thread may add requests while this loops.
		for (StandInServer.Request request : new ArrayList<StandInServer.Request>(StandInServer.requests)) {
			if ((request.host + request.path).equals(hostPath)) {
				found.add(StatsTunnelRoutes.form(request.query));
			}
		}
		return found;
	}

	/** The ad requests for adtype. */
	static List<Map<String, String>> ads(String type) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> query : queries(AD)) {
			if ("1".equals(query.get("evt")) && type.equals(query.get("adtype"))) {
				found.add(query);
			}
		}
		return found;
	}

	/** The reports to the download report server with key=value. */
	static List<Map<String, String>> reported(String key, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> query : queries(REPORT)) {
			if (value.equals(query.get(key))) {
				found.add(query);
			}
		}
		return found;
	}

	static <T extends View> T find(View view, Class<T> type) {
		return find(view, type, null);
	}

	static <T extends View> T find(View view, Class<T> type, String text) {
		// When text is given, any match must be a TextView, or the cast fails.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		// Depth-first search that returns the first match in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View clickable(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = clickable(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		// Children are checked first, so the deepest clickable view wins over its container.
		return view.hasOnClickListeners() ? view : null;
	}

	public static void idle(long millis) throws Exception {
		// Wall-clock waiting in 20 ms steps, running due main looper work; the looper clock is not
		// moved.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before each idle; the test fails with "timed out" after 10 s of
		// wall-clock time.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
