/*
 * Acts as the static bridge between native game code and Java services. Most plain methods are
 * entry points that forward straight to a wrapper or manager such as PaymentWrapper,
 * PlatformWrapper, GameCenterWrapper, AdManager or a share class. The native declarations are the
 * reverse path, for results, callbacks and feature switches. Little state lives here: a lazily
 * formatted channel ID and a backup path built for save data on external storage. Methods that
 * cast PlatformWrapper.getActivity() to FishingJoyActivity assume that activity is the current
 * one.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

import org.cocos2dx.FishingJoy2.ActivationUpdater;
import org.cocos2dx.FishingJoy2.FeedbackDialog;
import org.cocos2dx.FishingJoy2.FishingJoyActivity;
import org.cocos2dx.FishingJoy2.FishingJoyAutoUpdateNotifier;
import org.cocos2dx.FishingJoy2.RedeemManager;
import org.cocos2dx.FishingJoy2.SpecialRewardManager;
import org.cocos2dx.FishingJoy2.UnlockConfig;
import org.cocos2dx.ShareKit.FacebookSharer;
import org.cocos2dx.ShareKit.TencentShare;
import org.cocos2dx.ShareKit.TwitterShare;
import org.cocos2dx.ShareKit.WeChatShare;
import org.cocos2dx.ShareKit.WeiboSharer;
import org.cocos2dx.alipay.AlipayAdapter;
import org.cocos2dx.location.LocationAdapter;
import org.cocos2dx.weixin.WeixinAdapter;

public class NativeWrapper {
	/**
	 * Cache for getChannalIDString; null until the first call asks native code for the number.
	 */
	private static String channalIDString = null;
	/**
	 * The folder and file names are joined by getFishingJoyBackupDataFilePath under the external
	 * storage root.
	 */
	static String FILE_FOLDER_NAME = "FishingJoy2Backup";
	static String BACKUP_FILE_NAME = "fishingjoy2data118.bak";	
	
	public static String str = "";
	
	/**
	 * Holds the last backup path computed by saveGameDataToSDCard; it stays empty until that
	 * method first runs.
	 */
	static String m_str = "" ;
	
	/**
	 * The multi-mode social calls pass their arguments unchanged to MultiModeWrapper and add no
	 * checks of their own.
	 */
	public static boolean MultiModeIsAuthValid() {
		return MultiModeWrapper.isAuthValid();
	}

	public static void MultiModeLogin() {
		MultiModeWrapper.logIn();
	}

	public static void MultiModeLogout() {
		MultiModeWrapper.logOut();
	}
	public static void MultiModeRequestFriendCanInvited() {
		MultiModeWrapper.requestFriendCanInvited();
	}

	public static void MultiModeRequestFriendsInfo() {
		MultiModeWrapper.requestFriendsInfo();
	}

	public static void MultiModeRequestInviteFriends(String imgUrl, String content, String title) {
		MultiModeWrapper.requestInviteFriends(imgUrl, content, title);
	}

	public static void MultiModeRequestMyUserInfo() {
		MultiModeWrapper.requestMyUserInfo();
	}

	public static void MultiModeShareToFriends(String imgUrl, String content, String title) {
		MultiModeWrapper.shareToFriends(imgUrl, content, title);
	}

	public static void MultiModeUploadScore(int score) {
		MultiModeWrapper.uploadScore(score);
	}

	/**
	 * The product ID goes to PaymentWrapper without any validation here.
	 */
	public static void addPayment(String productId) {
		PaymentWrapper.addPayment(productId);
	}

	public static void addJalvaTiaFixed(int id) {
		AdManager.addJalvaTiaFixed(id);
	}

	/**
	 * These are implemented in native code through JNI. The serial and button-index pair matches
	 * the two fields that DialogClickListener carries for an alert.
	 */
	public static native void nativeOnWindowFocusChanged(boolean hasFocus);
	public static native void nativeClickedButtonAtIndex(int serial, int buttonIndex);
	
	public static void afterLogin() {
		PaymentWrapper.afterLogin();
	}

	/**
	 * Static FishingJoyActivity helpers are reached directly here, without looking up the current
	 * activity.
	 */
	public static void cancelNotification() {
		FishingJoyActivity.cancelNotification();
	}
	public static void checkMoreGameReward(){
		MoreGameWrapper.checkReward();
	}

	public static void closeProgressView() {
		ProgressViewWrapper.closeProgressView();
	}

	public static void dataFlush() {
		PlatformWrapper.dataFlush();
	}

	public static void dialCustomerService() {
		FeedbackDialog.dialCustomerService();
	}

	public static boolean getBooleanForKey(String key, boolean defaultValue) {
		return PlatformWrapper.getBooleanForKey(key, defaultValue);
	}

	/**
	 * Formats the native channel number once, zero-padded to at least six characters, and caches
	 * it. For example, 1024 becomes "001024" and 1234567 stays seven digits. A negative value
	 * keeps its sign inside the width, so -5 gives "-00005".
	 */
	public static String getChannalIDString() {
		if(null == channalIDString){
			int channalID = nativeGetChannalID();
			channalIDString = String.format("%06d",channalID);
		}
		return channalIDString;
	}

	/**
	 * Read directly from the platform build info rather than through PlatformWrapper.
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceName() {
		return PlatformWrapper.getDeviceName();

	}

	public static double getDoubleForKey(String key, double defaultValue) {
		return PlatformWrapper.getDoubleForKey(key, defaultValue);
	}

	public static String getFeedbackInput_Content() {
		return FishingJoyActivity.getFeedbackInput_Content();
	}
	
	public static String getFeedbackInput_PhoneNum()
	{
		return FishingJoyActivity.getFeedbackInput_PhoneNum();
	}

	/**
	 * Builds a path relative to the external storage root. The identifier is glued to the file
	 * name with no separator, so "abc" gives "FishingJoy2Backup/abcfishingjoy2data118.bak".
	 */
	public static String getFishingJoyBackupDataFilePath(String identifier) {
		return FILE_FOLDER_NAME + "/" + identifier+BACKUP_FILE_NAME;
	}

	public static float getFloatForKey(String key, float defaultValue) {
		return PlatformWrapper.getFloatForKey(key, defaultValue);
	}

	public static int getHeight() {
		return DisplayHelper.getHeight();
	}

	public static String getIMSI(){
		return PlatformWrapper.getImsiNumber();
	}

	/**
	 * The typed key-value getters and setters all pass straight through to PlatformWrapper with
	 * the same key and default.
	 */
	public static int getIntegerForKey(String key, int defaultValue) {
		return PlatformWrapper.getIntegerForKey(key, defaultValue);
	}

	public static String getMacAddress() {
		return PlatformWrapper.getLocalMacAddress();
	}

	public static String getOsVersion() {
		return PlatformWrapper.getOsVersion();

	}

	/**
	 * Parses the SDK level string as a float, so "19" gives 19.0. A non-numeric string would throw
	 * NumberFormatException.
	 */
	public static float getOsVersionNum() {
		return Float.parseFloat(android.os.Build.VERSION.SDK);
	}

	public static float getPanelSizeInInch() {
		return DisplayHelper.getPanelSizeInInch();
	}

	public static String getPhoneNum(){
		return PlatformWrapper.getPhoneNumber();
	}
	public static String getSDCardData(String identifier) {
		return PlatformWrapper.getSDCardData(identifier);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return PlatformWrapper.getStringForKey(key, defaultValue);

	}

	public static String getUID() {
		return PlatformWrapper.getUid();
	}

	public static int getVersionCode() {
		return PlatformWrapper.getVersionCode();

	}

	public static String getVersionName() {
		return PlatformWrapper.getVersionName();
	}

	public static int getWidth() {
		return DisplayHelper.getWidth();
	}

	public static void hideLoadingAnimation() {
		FishingJoyActivity.hideLoadingAnimation();
	}

	public static void initAdManager() {
		AdManager.initialized();
	}
	

	public static void initMoreGame() {
		AdWrapper.initialized();
	}

	public static boolean isNeedUpDate() {
		return FishingJoyAutoUpdateNotifier.isNeedUpDate();
	}

	public static void isOpenWeiXin(boolean isInstallWechat) {
		PaymentWrapper.OpenWeiXinState(isInstallWechat);

	}

	public static boolean isSmsMaybeBlocked(String smsCode) {
		return UserBlacklist.isSmsMaybeBlocked(smsCode);
	}

	/**
	 * Both return static flags read at call time from their adapters, with no native switch
	 * consulted.
	 */
	public static boolean isSupportedAlipay() {
		return AlipayAdapter.NetINIT;
	}

	public static boolean isSupportedWeixin() {
		return WeixinAdapter.INIT;
	}

	public static boolean isUsing3G() {
		return PlatformWrapper.isUsing3G();
	}

	public static boolean isUsingWifi() {
		return PlatformWrapper.isUsingWifi();
	}

	public static boolean isWXSupported() {
		return WeChatShare.isWXSupported();
	}


	/**
	 * Calling this performs registration through WeChatShare.registerApp and returns that result,
	 * so it is not a pure query.
	 */
	public static boolean isWeixinRegisted() {
		return WeChatShare.registerApp();
	}

	// Ensures the backup folder exists and returns the full backup file path.
	public static String loadGameDataFromSDCardAndRemove(String identifier) {	
	       
		Log.d("xyz loadGameDataFromSDCardAndRemove", identifier);	
      			
		    
		// mkdir creates only the last folder level, and its result is not checked. If creation
		// fails, the returned path still points into a folder that does not exist.
		File fishingjoy2Dir = new File(android.os.Environment.getExternalStorageDirectory()+"/"+FILE_FOLDER_NAME); 	
		if(!fishingjoy2Dir.exists()){
			Log.d("aaaa", "java\ufffd\u013c\ufffd22222");
			fishingjoy2Dir.mkdir();  
		}	
      	
      	// Only the path string is returned; the file itself is not opened, read or deleted here.
      	return android.os.Environment.getExternalStorageDirectory()+"/"+getFishingJoyBackupDataFilePath(identifier);
      	
	}

	/**
	 * Both overloads go through FlurryWrapper, which drops the event unless the native Flurry
	 * switch is on.
	 */
	public static void logEvent(String eventId) {
		FlurryWrapper.logEvent(eventId);

	}

	public static void logEvent(String eventId, Hashtable parameters) {
		FlurryWrapper.logEvent(eventId, parameters);

	}

	/**
	 * Feature switches answered by native code. FlurryWrapper and GameCenterWrapper query their
	 * switch on every call instead of caching it.
	 */
	public static native boolean nativeAutoUpdateEnabled();
	public static native boolean nativeDataStatEnabled();
	public static native boolean nativeFlurryEnabled();
	public static native boolean nativeGameCenterEnabled();
	public static native boolean nativeIAPEnabled();
	public static native boolean nativeMoreGameEnabled();
	public static native boolean nativeNetworkingEnabled();
	public static native boolean nativeUnlockWeaponEnabled();
	public static native boolean nativeShortCutEnabled();

	public static native String nativeGetAdmobID();

	public static native String nativeGetAutoFollowUid();
	public static native String nativeGetCTCode();
	public static native String nativeGetBIConfirmParam(String first, String second);

	/**
	 * Read through getChannalIDString, which caches its formatted value after the first call.
	 */
	public static native int nativeGetChannalID();

	public static native String nativeGetJalvatiaID();
	public static native String nativeGetSerectKey();
	public static native void nativeGiveMoreGameReward(int couponNum);

	public static native void nativeAddSpecialDeviceReward(int animalType, int level);

	/**
	 * networkAvailable asks PlatformWrapper, while networkReachable asks PaymentWrapper, so the
	 * two can disagree.
	 */
	public static boolean networkAvailable() {
		return PlatformWrapper.networkAvailable();
	}

	public static void networkDisableNotify(boolean hasReachableNetwork) {
		PaymentWrapper.networkDisableNotify(hasReachableNetwork);
	}
	public static boolean networkReachable() {
		return PaymentWrapper.networkReachable();
	}
	public static void networkUnAvailableNotify() {
		FishingJoyActivity.networkUnAvailableNotify();
	}
	public static void networkUnReachableNotify() {
		PaymentWrapper.networkUnReachableNotify();
	}

	public static native void nativeDidShareSuccess();

	public static void notifyDeviceRewardUsed() {
		SpecialRewardManager.notifyDeviceRewardUsed();
	}

	public static void notifyTryUpdate() {
		PlatformWrapper.LogD("NativeWrapper", "notifyTryUpdate");
		
		FishingJoyActivity.tryUpdate();
	}

	public static void openCustomerSevice() {
		FeedbackDialog.show();
		
	}

	/**
	 * The cast throws ClassCastException if the current activity is not a FishingJoyActivity. The
	 * position, size, font size and colour components are passed on unchanged.
	 */
	public static void openFeedbackInput(float px, float py, float width,
			float height, float fontSize, float r, float g, float b) {
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper
				.getActivity();
		activity.openFeedbackInput(px, py, width, height, fontSize, r, g, b);
	}

	/**
	 * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
	 * activity. The short-circuit then returns false before getComponent is reached. Otherwise the
	 * launch activity's class name is handed to PlatformWrapper.openThirdApp.
	 */
	public static boolean openThirdApp(String packageName, String dlBaseUrl) {
		Intent launch = PlatformWrapper.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
		return launch != null && PlatformWrapper.openThirdApp(packageName, launch.getComponent().getClassName());
	}

	public static void openWebPage(String url) {
		PlatformWrapper.openWebPage(url);
	}

	/**
	 * Design size, web size, ratio and URL reach the activity unchanged, and the same activity
	 * cast applies.
	 */
	public static void openWebView(int designWidth, int designHeight, int webWidth,
			int webHeight, float verticalRatio, String url) {
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper
				.getActivity();
		activity.openWebView(designWidth, designHeight, webWidth, webHeight, verticalRatio, url);
	}

	public static native void nativeSetGameActived(boolean actived);
	public static native void nativeSetBackgroundMusicVolume(float volume);
	public static native void nativeExitGame();

	/**
	 * Forwards the flag and ID to the static FishingJoyActivity.pushNotification.
	 */
	public static void pushNotification(boolean isReward, int id) {
		FishingJoyActivity.pushNotification(isReward, id);

	}

	public static void queryExitGame() {
		FishingJoyActivity.queryExitGame();
	}

	public static void redeemWithCode(String code) {
		RedeemManager.redeemWithCode(code);
	}

	public static native void nativeRedeemSuccess(int animalType, boolean isRepeat);
	public static native void nativeRedeemFailed();  

	public static void removeFeedbackInput() {
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper
				.getActivity();
		activity.removeFeedbackInput();

	}

	public static void removeJalvaTiaFix() {
		AdManager.removeJalvaTiaFix();
	}

	public static void removeWebView() {
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper
				.getActivity();
		activity.removeWebView();
	}

	/**
	 * The ranking ID becomes the category argument of GameCenterWrapper, which drops the call when
	 * game center is disabled or has no adapter.
	 */
	public static void reportScore(int score, String rankingID) {		
		GameCenterWrapper.reportScore(score, rankingID);
		
	}

	public static native void nativeResetDownloadState();

	/**
	 * The product ID and both item indexes pass unchanged to PaymentWrapper.
	 */
	public static void requestProductData(String productIdentifier, int itemIndex, int vipItemIndex) {
		PaymentWrapper.requestProductData(productIdentifier, itemIndex, vipItemIndex);
	}

	/**
	 * Purchase results re-enter native code through these, identified by transaction identifiers
	 * or a product identifier list string.
	 */
	public static native void nativeDidCompleteTransaction(String transactionIdentifier);
	public static native void nativeDidFailedTransaction(String transactionIdentifier);
	public static native void nativeDidReceivedProducts(String productIdentifierList);
	public static native void nativeUpdateVipInfo();


	// Ensures the backup folder exists and stores the full backup file path.
	public static void saveGameDataToSDCard(String identifier) {		
		Log.d("aaaa", "s1");	
		File fishingjoy2Dir = new File(android.os.Environment.getExternalStorageDirectory()+"/"+FILE_FOLDER_NAME); 	
		Log.d("aaaa", "s2");
		if(!fishingjoy2Dir.exists()){	
			Log.d("aaaa", "s3");
			fishingjoy2Dir.mkdir();  
		}	
		// The path is kept in m_str rather than returned, and each call replaces the previous
		// value. The same mkdir caveat as in loadGameDataFromSDCardAndRemove applies.
		m_str = android.os.Environment.getExternalStorageDirectory()+"/"+getFishingJoyBackupDataFilePath(identifier);
		return;
	}

	/**
	 * Hands the identifier and its info string to IapProductInfo.
	 */
	public static void sendProductInfoToJava(String productIdentifier, String productInfo) {
		IapProductInfo.addProductInfo(productIdentifier, productInfo);
	}
	/**
	 * Reverse direction: Java asks native code for the info of one product identifier.
	 */
	public static native String nativeGetProductInfo(String productIdentifier);

	public static void setBooleanForKey(String key, boolean value) {
		PlatformWrapper.setBooleanForKey(key, value);
	}

	public static void setDoubleForKey(String key, double value) {
		PlatformWrapper.setDoubleForKey(key, value);

	}

	public static void setFeedbackInput_String(String content, String phoneNum) {
		FishingJoyActivity.setFeedbackInput_String(content, phoneNum);
	}
	public static void setFloatForKey(String key, float value) {
		PlatformWrapper.setFloatForKey(key, value);

	}
	public static void setIntegerForKey(String key, int value) {
		PlatformWrapper.setIntegerForKey(key, value);
	}
	/**
	 * Unlike the backup-path methods, the actual read and write of SD card data happen in
	 * PlatformWrapper.
	 */
	public static void setSDCardData(String identifier, String data) {
		PlatformWrapper.setSDCardData(identifier, data);

	}

	public static void setStringForKey(String key, String value) {
		PlatformWrapper.setStringForKey(key, value);

	}

	/**
	 * Each share target has its own class, and the unsuffixed shareItem goes to WeiboSharer. The
	 * game-state table is passed on unchanged.
	 */
	public static void shareItem(Hashtable gameState) {
		WeiboSharer.shareItem(gameState);
	}

	public static void shareItemToFacebook(Hashtable gameState) {
		FacebookSharer.shareItem(gameState);

	}

	public static void shareItemToTencent(Hashtable gameState) {
		TencentShare.shareItem(gameState);

	}

	public static void shareItemToTwitter(Hashtable gameState) {
		TwitterShare.shareItem(gameState);

	}

	public static void shareItemToWeixin(Hashtable gameState) {
		WeChatShare.shareItem(gameState);
	}

	public static void showAchievements() {
		GameCenterWrapper.showAchievements();
	}

	/**
	 * The serial identifies this alert, and DialogClickListener carries it back together with the
	 * index of the pressed button.
	 */
	public static void showAlertView(int serial, String title, String message, String[] buttonTitles) {  
		AlertViewWrapper.showAlertView(serial, title, message, buttonTitles);

	}

	public static void showFullScreenAd() {
		AdWrapper.showFullScreenAdView();

	}

	public static void showGameCenterEntrance(boolean visible) {
		GameCenterWrapper.showGameCenterEntrance(visible);
	}
	public static void showInnerAd() {
		AdWrapper.showInnerAd();

	}
	public static void showLeaderboard(String category) {
		GameCenterWrapper.showLeaderboard(category);
	}
	public static void showLoadingAnimation() {
		FishingJoyActivity.showLoadingAnimation();
	}
	/**
	 * Both method names map to the same MoreGameWrapper call with the same type.
	 */
	public static void showMoreGame(int type){
		MoreGameWrapper.showInnerRecommend(type);
	}
	public static void showMoreGame_WithInnerRecommend(int type){
		MoreGameWrapper.showInnerRecommend(type);
	}
	
	/**
	 * Capability switches answered by native code; the Java code here only declares them.
	 */
	public static native boolean nativeShareKitEnabled();
	public static native boolean nativeShareEventOpened();
	public static native boolean nativeUsingCMGCSMS();
	public static native boolean nativeSupportCMGC();
	public static native boolean nativeSupportCT();
	public static native boolean nativeSupportCU();
	public static native boolean nativeSupportAlipay();
	public static native boolean nativeSupportTwitter();
	public static native boolean nativeSupportWeixin();
	public static native boolean nativeIsSupportAds();
	public static native boolean nativeIsSupportVip();
	
	/**
	 * Notifications from Java to native code about ad views, the more-game view, feedback text,
	 * login and multi-mode results.
	 */
	public static native void nativeAdViewWillHide();
	public static native void nativeAdViewWillShow();
	public static native void nativeMoreGameViewClosed();

	public static native void nativeFeedBackTextChanged(int hasInput);
	public static native void nativeDidLoginSuccess();
	public static native void nativeDidLoginFailed();
	
	public static native void nativeMultiModeDidLogin();
	public static native void nativeMultiModeDidLoginCancel();
	public static native void nativeMultiModeInviteSuccess(String inviteNumbers, String inviteIds);
	public static native void nativeMultiModeGotFriendsInfo(String friendsInfo);
	public static native void nativeMultiModeGotMyInfo(String myInfo);
	public static native void nativeMultiModeGotFriendsInfo_OutOfTime(String friendsInfo);
	public static native void nativeMultiModeGotFriendCanInvited(String friendsInviteSet);
	public static native void nativeMultiModeGotMyInfoOutOfTime(String inviteNumbers);

	public static void showProgressView() {
		ProgressViewWrapper.showProgressView();
	}

	public static void showRedeemView() {
		RedeemManager.showRedeemView();
	}

	/**
	 * The adapter is started only if LocationAdapter reports itself initialized. The
	 * LocationStartTask is posted in every case, and unlike DialogClickListener this code does not
	 * check the GL view for null first.
	 */
	public static void startRequestLocation() {
		if (LocationAdapter.isInitialized()) {
			LocationAdapter.mLocationAdapter.startRequestLocation();
		}
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new LocationStartTask());	
	}

	public static void submitAchievement(String achievementID, double percent) {
		GameCenterWrapper.submitAchievement(achievementID, percent);
	}

	public static void toast(String text, int duration) {
		PlatformWrapper.toast(text, duration);
	}

	/**
	 * Delegates to UnlockConfig, separate from the native nativeUnlockWeaponEnabled switch above.
	 */
	public static boolean unlockWeaponEnabledInThisPath() {
		return UnlockConfig.isEnabledInThisPath();
	}

	/**
	 * Forwards to ActivationUpdater with no arguments.
	 */
	public static void updateActivedFlag() {
		ActivationUpdater.updateActivedFlag();
	}
}
