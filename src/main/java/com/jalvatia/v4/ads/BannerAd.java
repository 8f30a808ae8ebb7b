/*
 * A RelativeLayout that shows one ad inside an inner container. The ad is an install banner built
 * from a local APK (showBanner), a bundled or pre-downloaded image (showLocalImage,
 * setPreDownloadAd), or web content in an AdWebView (loadWebAd). Callers then place it with show,
 * attachTo or showWindow; each of these calls detach first, so the view has at most one parent at
 * a time. adType separates the fixed-size types 1 to 4, which are stretched to the screen's short
 * side, from the other types. Those get key handling, a pre-draw scaling listener and a close
 * button or countdown. release detaches the view and destroys the web view.
 */
package com.jalvatia.v4.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvatia.ads.AdRequest;
import com.jalvatia.ads.MoreGameAd;
import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.response.AdResponse;
import com.jalvatia.response.AdResponseItem;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;
import com.jalvatia.v4.util.StatsReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAd extends RelativeLayout implements Serializable {
	final static String TAG = BannerAd.class.getName();

	/**
	 * These fields are static, so every instance shares them; scaleSize overwrites both from the
	 * current width and height.
	 */
	private static int minSide = 600;
	private static int maxSide = 900;
	/**
	 * These are static and shared; showBanner applies them, and loadWebAd replaces them with a
	 * fixed-size web ad's size, which later banners of any instance then use.
	 */
	private static int defaultWidth = 640;
	private static int defaultHeight = 100;

	Activity activity = null;
	Handler handler = null;

	private Drawable installDrawable = null;
	private Drawable cacheDrawable = null;

	private String adPath = null;
	private String portraitPath = null;
	private String landscapePath = null;
	PreDownloadData preDownloadData = null;

	private Drawable bannerBackground = null;
	private DisplayMetrics displayMetrics = null;
	private String placementId = null;

	/**
	 * Selects the layout path through isFixedSize, the asset chosen in loadLocalImage, the
	 * container sizing for type 8, and installer versus download in installOrDownload.
	 */
	int adType = 1;
	int offsetX = 0;
	int offsetY = 0;

	AdWebView webView = null;
	private ImageView localImageView = null;
	RelativeLayout container = null;
	ImageView closeButton = null;
	CountdownView countdownView = null;
	private RelativeLayout.LayoutParams containerParams = null;

	private int width = 640;
	private int height = 100;

	private MoreGameAd moreGameAd = null;
	private StatsReporter reporter = null;

	/**
	 * A value of 1 adds a close button when the ad is placed; any other value adds a countdown
	 * instead.
	 */
	private int closeMode = 1;
	private int displayTime = 15;
	/**
	 * One listener is reused; attachPreDraw retargets it on each placement instead of creating a
	 * new one.
	 */
	private PreDrawListener preDrawListener = new PreDrawListener(this);

	public BannerAd(Activity context, int adType, Handler handler) {
		super(context);

		this.activity = context;
		this.adType = adType;
		this.handler = handler;
		this.reporter = StatsReporter.getInstance(this.activity);

		container = new RelativeLayout(this.activity.getApplicationContext());
		containerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Only fixed-size types are rescaled, to the screen's shorter side with the aspect kept.
	 * Example: 640x100 on a 720x1280 screen gives factor 1.125, so the size becomes 720x112. A
	 * width of twice the side or more is left as given.
	 */
	private void applySize(int width, int height) {
		this.width = width;
		this.height = height;

		if (isFixedSize()) {
			int screenWidth = Math.min(activity.getResources()
					.getDisplayMetrics().heightPixels, activity.getResources()
					.getDisplayMetrics().widthPixels);

			if (this.width != screenWidth && this.width < screenWidth * 2) {
				double factor = screenWidth / (double) this.width;
				this.height = (int) (this.height * factor);
				this.width = screenWidth;
			}
		}
	}

	/**
	 * Target and scale are stored even when the observer is no longer alive; in that case the
	 * listener is simply not registered.
	 */
	private void attachPreDraw(ViewGroup view, double factor) {
		preDrawListener.setTarget(view);
		preDrawListener.setScale(factor);

		ViewTreeObserver observer = view.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnPreDrawListener(preDrawListener);
		}
	}

	private boolean loadLocalImage(boolean isPortrait) throws IOException {
		if (localImageView == null) {
			localImageView = new ImageView(activity);
		}

		// Only the types that are not fixed size need key events, so the container, this view and
		// the image are all made focusable with the shared keyListener.
		if (!isFixedSize()) {
			container.setOnKeyListener(keyListener);
			container.setFocusable(true);
			this.setOnKeyListener(keyListener);
			this.setFocusable(true);
			localImageView.setOnKeyListener(keyListener);
			localImageView.setFocusable(true);
		}

		InputStream in = null;
		// Type 3 and type 6 read bundled assets, type 6 by orientation. Every other type needs
		// both paths from setPreDownloadAd and returns false if either is missing.
		if (adType == 3) {
			in = activity.getAssets().open("banner");
		} else if (adType == 6) {
			if (isPortrait) {
				in = activity.getAssets().open("e5");
			} else {
				in = activity.getAssets().open("df");
			}
		} else {
			if (portraitPath == null || landscapePath == null) {
				return false;
			}
			in = openLocalFile(isPortrait);
		}
		// A null stream from openLocalFile makes the decode return null, so this returns false.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (in != null) {
			in.close();
		}
		if (bitmap == null) {
			return false;
		}
		localImageView.setImageBitmap(bitmap);
		// The bitmap's own size replaces the banner size; showLocalImage then runs applySize on
		// it.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		return true;
	}

	/**
	 * Fits the given size to the aspect ratio of the current banner size by trimming the longer
	 * side. Example: a banner of 640x100 gives factor 6.4, so 1280x100 exceeds it and becomes
	 * 640x100, while 300x100 becomes 300x46.
	 */
	private int[] scaleSize(int width, int height, float density) {
		maxSide = Math.max(this.width, this.height);
		minSide = Math.min(this.width, this.height);

		double factor;
		int scaleWidth;
		int scaleHeight;

		if (width > height) {
			factor = maxSide / (double) minSide;
			if (width / (double) height > factor) {
				scaleWidth = (int) (factor * height);
				scaleHeight = height;
			} else {
				scaleWidth = width;
				scaleHeight = (int) (width / factor);
			}
		} else {
			factor = maxSide / (double) minSide;
			if (height / (double) width > factor) {
				scaleWidth = width;
				scaleHeight = (int) (factor * width);
			} else {
				scaleWidth = (int) (height / factor);
				scaleHeight = height;
			}
		}

		return new int[] { scaleWidth, scaleHeight };
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				displayMetrics);
	}

	/**
	 * Portrait orientation reads landscapePath, which setPreDownloadAd fills with the image whose
	 * width does not exceed its height; the other case reads the wide image. A missing file yields
	 * null after the stack trace is printed.
	 */
	private InputStream openLocalFile(boolean isPortrait) {
		String path;
		if (isPortrait) {
			path = landscapePath;
		} else {
			path = portraitPath;
		}
		InputStream in = null;
		File file = new File(path);
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Loading is stopped and the view is detached before destroy. The field is then cleared so
	 * that loadWebAd builds a fresh AdWebView next time.
	 */
	private void releaseWebView() {
		if (webView != null) {
			webView.stopLoading();
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}

	private void clearViews() {
		if (container != null) {
			container.removeAllViews();
		}
	}

	private void addCloseButton() {
		closeButton = new ImageView(activity);
		closeButton.setImageBitmap(getCloseButton());
		closeButton.setOnClickListener(closeListener);
		// Delays adding the button 300 ms; CloseDelayTask places closeButton.
		handler.postDelayed(new CloseDelayTask(this), 3 * 100);
	}

	/**
	 * Picks the close image by density bucket, from low up to extra-extra-high. If the asset fails
	 * to open the failure is logged and null is returned, which leaves the ImageView blank.
	 */
	private Bitmap getCloseButton() {
		if (activity == null) {
			return null;
		}

		Bitmap bitmap;
		AssetManager assetsManager = activity.getAssets();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		InputStream inputStream = null;
		try {
			if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
				inputStream = assetsManager.open("jalvatia_close_btn_l.png");
			} else if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				inputStream = assetsManager.open("jalvatia_close_btn_m.png");
			} else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
				inputStream = assetsManager.open("jalvatia_close_btn_h.png");
			} else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
				inputStream = assetsManager.open("jalvatia_close_btn_xh.png");
			} else {
				inputStream = assetsManager.open("jalvatia_close_btn_xxh.png");
			}
		} catch (IOException e) {
			Logger.log(TAG, "get close button failed.");
		}
		if (inputStream != null) {
			bitmap = BitmapFactory.decodeStream(inputStream);
			try {
				inputStream.close();
			} catch (IOException e) {
				Logger.log(TAG, "close button inputstream error");
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * The countdown sits at the container's top right; when it runs out, TimeoutHandler is
	 * notified.
	 */
	private void addCountdown() {
		countdownView = new CountdownView(getContext());
		countdownView.setTime(displayTime);
		countdownView.setOnTimeoutListener(new TimeoutHandler(this));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		container.addView(countdownView, params);
		countdownView.start();
	}

	// ad types laid out at banner size; the others get key handling and a close control
	private boolean isFixedSize() {
		return adType == 1 || adType == 3
				|| adType == 2 || adType == 4;
	}

	public String showBanner(String path, String placementID, String url)
			throws Exception {
		clearViews();

		// Fixed-size types start from the shared default size scaled to the screen, so an earlier
		// web ad's size carries over here.
		if (isFixedSize()) {
			applySize(defaultWidth, defaultHeight);
		}

		this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		this.adPath = path;
		this.placementId = placementID;

		this.displayMetrics = activity.getResources().getDisplayMetrics();

		if (bannerBackground == null) {
			bannerBackground = FileUtils.loadAssetDrawable(activity, "jalvatia_banner_bg.png");
		}
		if (bannerBackground != null) {
			this.setBackgroundDrawable(bannerBackground);
		}

		// The APK must exist before any views are built; otherwise the caller gets an exception
		// and only the background is set.
		File apk = new File(adPath);
		if (!apk.exists()) {
			throw new Exception("file not exist");
		}

		AppEntry appInfo = FileUtils.getApkInfo(activity, apk);
		cacheDrawable = FileUtils.loadAssetDrawable(activity, "jalvatia_banner_cache.png");
		installDrawable = FileUtils.loadAssetDrawable(activity, "jalvatia_banner_install.png");

		ImageView iconView = new ImageView(activity);
		// Id 101 anchors the text column, which is laid out RIGHT_OF this icon.
		iconView.setId(101);
		iconView.setBackgroundDrawable(appInfo.icon);

		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The icon is a square 5 px smaller than the banner height; a 112 px banner gives a 107 px
		// icon.
		iconParams.width = height - 5;
		iconParams.height = height - 5;
		iconParams.setMargins(15, 2, 2, 2);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(iconView, iconParams);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams secondLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		secondLayoutParams.setMargins(5, 0, 20, 0);
		secondLayoutParams.addRule(RelativeLayout.RIGHT_OF, 101);
		secondLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		this.addView(layout, secondLayoutParams);

		LinearLayout linearLayout = new LinearLayout(activity);

		layout.addView(linearLayout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dpToPx(22), dpToPx(22));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(dpToPx(30), 0, 0, dpToPx(20));

		ImageView imageView = new ImageView(activity);
		if (cacheDrawable != null) {
			imageView.setBackgroundDrawable(cacheDrawable);
		}
		linearLayout.addView(imageView, params);

		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		linearParams.setMargins(dpToPx(30), 0, 0, dpToPx(20));

		TextView textView = new TextView(activity);
		// Type 2 shows an already-downloaded message. Other types show a tap-to-download prompt on
		// mobile data and a downloaded-over-wifi message otherwise.
		if (adType == 2) {
			textView.setText("您已下载");
		} else {
			if (FileUtils.isMobileNetwork(activity)) {
				textView.setText("点击下载安装");
			} else {
				textView.setText("已在wifi下载完成");
			}
		}
		// Both text lines use a third of the banner height in pixels; 100 px gives 33 px text.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		textView.setTextColor(Color.rgb(255, 69, 0));

		linearLayout.addView(textView, linearParams);

		TextView nameTextView = new TextView(activity);
		nameTextView.setText(appInfo.name);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		layout.addView(nameTextView);

		RelativeLayout.LayoutParams thirdLayoutParams = null;
		View view = null;

		// If the install image is present it is shown at 119x46 dp; otherwise a labelled Button is
		// used at its natural size.
		if (installDrawable != null) {
			view = new ImageView(activity);
			thirdLayoutParams = new RelativeLayout.LayoutParams(dpToPx(119),
					dpToPx(46));
		} else {
			view = new Button(activity);
			((Button) view).setText("立即安装");
			thirdLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		thirdLayoutParams.setMargins(dpToPx(20), 0, dpToPx(10), 0);
		thirdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		thirdLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		view.setBackgroundDrawable(installDrawable);
		this.addView(view, thirdLayoutParams);
		view.setOnClickListener(new InstallClickListener(this, placementID,
				url, appInfo));
		// The APK label is returned to the caller, and the same label goes into the stats report
		// on install.
		return appInfo.label;
	}

	public void show() {
		// Detaching first keeps the container from being added while it still has a parent.
		detach();
		this.addView(container, containerParams);
		this.setVisibility(View.VISIBLE);
	}

	public void showLocalImage(int type) {
		clearViews();

		try {
			// Orientation is read at call time, so it picks between the two images only once per
			// call.
			boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
			if (!loadLocalImage(isPortrait)) {
				return;
			}
		} catch (IOException e) {
			Logger.log(TAG, "get local image failed." + e.getMessage());
			return;
		}

		// The size is applied after loading because applySize starts from the bitmap's dimensions.
		if (isFixedSize()) {
			applySize(width, height);
		}

		localImageView.setOnClickListener(new ImageClickListener(this));
		container.addView(localImageView, containerParams);
	}

	/**
	 * The passed activity replaces the stored one, and detach later uses it to remove this window,
	 * so it must still be alive then.
	 */
	public void showWindow(Activity activity, double factor) {
		this.activity = activity;
		detach();

		offsetX = 0;
		offsetY = 0;

		LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(0, 0, 0, 0);
		// Type 8 fills this view, while other types keep the container at the current width and
		// height.
		if(adType == 8) {
			this.addView(container, containerParams);
		}else {
			this.addView(container, params);
		}

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		wmParams.format = PixelFormat.TRANSPARENT;
		wmParams.gravity = Gravity.CENTER;

		// Added as an application panel centred in the activity's window. detach removes it
		// through the WindowManager because its parent is then not a ViewGroup.
		activity.getWindowManager().addView(this, wmParams);
		this.setVisibility(View.VISIBLE);

		if (!isFixedSize()) {
			attachPreDraw(this, factor);
			// Type 8 gets scaling but neither a close button nor a countdown.
			if(adType != 8) {
				if (closeMode == 1) {
					addCloseButton();
				} else {
					addCountdown();
				}
			}
		}
	}

	public void attachTo(ViewGroup layout) {
		// Everything already in the target layout is removed, so this ad becomes its only child.
		layout.removeAllViews();
		detach();
		offsetX = 0;
		offsetY = 0;

		LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(0, 0, 0, 0);

		if(adType == 8) {
			this.addView(container, containerParams);
		}else {
			this.addView(container, params);
		}

		// Fixed-size types keep their pixel size in the layout; other types match the parent and
		// are scaled at factor 1.0.
		if (isFixedSize()) {
			layout.addView(this, params);
		} else {
			layout.addView(this, containerParams);
		}
		this.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);

		if (!isFixedSize()) {
			attachPreDraw(layout, 1.0D);
			if(adType != 8) {
				if (closeMode == 1) {
					addCloseButton();
				} else {
					addCountdown();
				}
			}
		}
	}

	public void loadWebAd(AdResponse response) {
		if (activity == null) {
			Logger.log(TAG, "context has been destroyed。");
			return;
		}

		// The web view is reused across loads, so repeated calls only replace its content and
		// size.
		if (webView == null) {
			webView = new AdWebView(activity, handler, adType);
		}
		
		if (!isFixedSize()) {
			webView.setOnKeyListener(keyListener);
		}

		// size comes as "<width>x<height>"
		String size = response.getSize();
		if (!TextUtils.isEmpty(size)) {
			// A size without an "x", or with parts that are not numbers, throws from this method,
			// because the split and parse results are not checked.
			String[] widthAndHeight = size.split("x");
			applySize(Integer.parseInt(widthAndHeight[0]), Integer.parseInt(widthAndHeight[1]));
			webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			
			if(isFixedSize()) {
				defaultWidth = width;
				defaultHeight = height;
			}
		}else {
			// Without a size both dimensions become the fill-parent constant (-1), and that value
			// is also passed to loadAdData.
			width = LayoutParams.FILL_PARENT;
			height = LayoutParams.FILL_PARENT;
		}

		AdResponseItem[] items = response.getItems();
		if (items != null && items.length > 0) {
			// Only the first item is loaded. When it is marked as more-game, a MoreGameAd also
			// loads a fresh request.
			AdResponseItem item = items[0];
			webView.loadAdData(response.getAdFormat(), item.getContent(), item.getLink(), width, height);
			Logger.log(TAG, "loadDataWithWebview");
			if (item.isMoreGame()) {
				if (moreGameAd == null) {
					moreGameAd = new MoreGameAd(activity);
				}
				moreGameAd.loadAd(new AdRequest());
			}
		}

		// On a second load the web view is already in the container.
		if (webView.getParent() == null) {
			container.addView(webView, containerParams);
		}
	}

	public void loadUrl(String url) {
		// This does nothing until loadWebAd has created the web view.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	public void installOrDownload(final String url, String name,
			final AppEntry info) {
		// Type 2 opens the package installer on the stored APK and reports the install. Every
		// other type posts message 10010 with the URL and name to the handler, which has to
		// perform the download.
		if (adType == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(adPath)),
					"application/vnd.android.package-archive");
			// A new task is required because the activity only acts as the context for the
			// installer.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			reporter.report(41, 1, 4,
					placementId, info.label);
		} else {
			PreDownloadData data = new PreDownloadData();
			data.setUrl(url);
			data.setName(name);
			Message.obtain(handler, 10010, data)
					.sendToTarget();
		}
	}

	public void detach() {
		// Hides the view, stops any countdown, takes the container out of this view, then removes
		// this view from a layout parent or otherwise from the window manager.
		this.setVisibility(View.INVISIBLE);
		if (countdownView != null) {
			countdownView.stop();
			countdownView = null;
		}

		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			parent.removeView(container);
		}

		ViewParent grandfather = this.getParent();
		if (grandfather instanceof ViewGroup) {
			((ViewGroup) grandfather).removeView(this);
		} else if (grandfather != null) {
			activity.getWindowManager().removeView(this);
		}
	}

	public void release() {
		detach();

		if (webView != null) {
			releaseWebView();
		}

		if (localImageView != null) {
			localImageView = null;
		}
	}

	public void setCloseMode(int closeMode) {
		this.closeMode = closeMode;
	}

	public void setDisplayTime(int displayTime) {
		// Values outside 0 to 100 become 5; for example 150 is stored as 5.
		if (displayTime < 0 || displayTime > 100) {
			displayTime = 5;
		}
		this.displayTime = displayTime;
	}

	public void setPreDownloadAd(PreDownloadData data) {
		preDownloadData = data;
		String imagesJson = data.getImagesJson();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(imagesJson);
			int length = jsonArray.length();
			// Only the first two entries are read, and fewer than two leaves both paths unchanged.
			// Each "size" is a case-insensitive "WxH". Example: "640x100" goes to portraitPath and
			// "100x640" goes to landscapePath.
			if (length >= 2) {
				for (int i = 0; i < 2; i++) {
					JSONObject object = (JSONObject) jsonArray.get(i);
					String url = object.optString("url", "");
					String lastSegment = Uri.parse(url).getLastPathSegment();
					String size = object.optString("size", "");
					String widthAndHeight[] = size.toLowerCase().split("x");
					int width = Integer.parseInt(widthAndHeight[0]);
					int height = Integer.parseInt(widthAndHeight[1]);
					if (width > height) {
						portraitPath = FileUtils.getDownloadDir() + File.separator
								+ lastSegment;
					} else {
						landscapePath = FileUtils.getDownloadDir() + File.separator
								+ lastSegment;
					}
				}
			}
			// Malformed JSON skips this call. Numbers or casts that fail inside the loop are not
			// caught here.
			showLocalImage(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * These listeners are created once for this instance and shared by loadLocalImage, loadWebAd
	 * and addCloseButton.
	 */
	View.OnKeyListener keyListener = new KeyListener(this);
	View.OnClickListener closeListener = new CloseButtonListener(this);

}
