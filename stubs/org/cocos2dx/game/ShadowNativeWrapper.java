/*
 * STAND-IN for the native game (the Cocos2d-x C++ library that implements NativeWrapper's
 * native methods). A Robolectric shadow, registered in src/test/resources/robolectric.properties.
 * It answers the native getters with the game's configuration (feature switches on, a channel id,
 * ids, keys and a product catalogue of its own), each settable by a test's own call, and records
 * every callback with its arguments. No game logic.
 */
package org.cocos2dx.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.NativeWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeWrapper.class)
public class ShadowNativeWrapper {
	/** Every callback the Java side made, as "name(arg, arg)", in order. */
	public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
	/** Feature switches by native method name; a switch not set here is on. */
	public static final Map<String, Boolean> switches = Collections.synchronizedMap(new HashMap<String, Boolean>());
	public static final Map<String, String> config = Collections.synchronizedMap(new HashMap<String, String>());
	/** Product catalogue by product id, as the JSON that nativeGetProductInfo hands back. */
	public static final Map<String, String> products = Collections.synchronizedMap(new HashMap<String, String>());
	public static int channelID;

	static {
		reset();
	}

	public static void reset() {
		callbacks.clear();
		switches.clear();
		channelID = 42;
		config.put("admobID", "standin-admob-0001");
		config.put("autoFollowUid", "1000000001");
		config.put("ctCode", "standin-ct-0001");
		config.put("biConfirmParam", "");
		config.put("jalvatiaID", "standin-publisher-0001");
		config.put("secretKey", "standin-secret-0001");
		products.clear();
		product("COIN_PACK_1", 1000, "2.0", "001");
		product("GEM_PACK_1", 50, "6.0", "002");
		product("VIP30", 1, "10.0", "003");
		product("ACTIVATE_PRODUCT", 1, "4.0", "004");
	}

	public static void product(String gid, int goodNum, String price, String code) {
		products.put(gid, "{\"gid\":\"" + gid + "\",\"goodNum\":\"" + goodNum + "\",\"goodPrice_cn\":\"" + price
				+ "\",\"CMGCSMSKey\":\"CMGC" + code + "\",\"DXSMSKey\":\"DX" + code + "\",\"XMSMSKey\":\"XM" + code
				+ "\",\"CMMMPayCode\":\"3000000000" + code + "\",\"CUPayCode\":\"CU" + code + "\"}");
	}

	public static List<String> callbacksNamed(String name) {
		List<String> found = new ArrayList<String>();
		synchronized (callbacks) {
			for (String call : callbacks) {
				if (call.startsWith(name + "(")) {
					found.add(call);
				}
			}
		}
		return found;
	}

	private static boolean flag(String name) {
		Boolean on = switches.get(name);
		return on == null || on;
	}

	private static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ", ").append(args[i]);
		}
		callbacks.add(call.append(')').toString());
	}

	@Implementation protected static void nativeOnWindowFocusChanged(boolean hasFocus) { record("nativeOnWindowFocusChanged", hasFocus); }
	@Implementation protected static void nativeClickedButtonAtIndex(int serial, int buttonIndex) { record("nativeClickedButtonAtIndex", serial, buttonIndex); }
	@Implementation protected static boolean nativeAutoUpdateEnabled() { return flag("nativeAutoUpdateEnabled"); }
	@Implementation protected static boolean nativeDataStatEnabled() { return flag("nativeDataStatEnabled"); }
	@Implementation protected static boolean nativeFlurryEnabled() { return flag("nativeFlurryEnabled"); }
	@Implementation protected static boolean nativeGameCenterEnabled() { return flag("nativeGameCenterEnabled"); }
	@Implementation protected static boolean nativeIAPEnabled() { return flag("nativeIAPEnabled"); }
	@Implementation protected static boolean nativeMoreGameEnabled() { return flag("nativeMoreGameEnabled"); }
	@Implementation protected static boolean nativeNetworkingEnabled() { return flag("nativeNetworkingEnabled"); }
	@Implementation protected static boolean nativeUnlockWeaponEnabled() { return flag("nativeUnlockWeaponEnabled"); }
	@Implementation protected static boolean nativeShortCutEnabled() { return flag("nativeShortCutEnabled"); }
	@Implementation protected static String nativeGetAdmobID() { return config.get("admobID"); }
	@Implementation protected static String nativeGetAutoFollowUid() { return config.get("autoFollowUid"); }
	@Implementation protected static String nativeGetCTCode() { return config.get("ctCode"); }
	@Implementation protected static String nativeGetBIConfirmParam(String first, String second) { return config.get("biConfirmParam"); }
	@Implementation protected static int nativeGetChannalID() { return channelID; }
	@Implementation protected static String nativeGetJalvatiaID() { return config.get("jalvatiaID"); }
	@Implementation protected static String nativeGetSerectKey() { return config.get("secretKey"); }
	@Implementation protected static void nativeGiveMoreGameReward(int couponNum) { record("nativeGiveMoreGameReward", couponNum); }
	@Implementation protected static void nativeAddSpecialDeviceReward(int animalType, int level) { record("nativeAddSpecialDeviceReward", animalType, level); }
	@Implementation protected static void nativeDidShareSuccess() { record("nativeDidShareSuccess"); }
	@Implementation protected static void nativeSetGameActived(boolean actived) { record("nativeSetGameActived", actived); }
	@Implementation protected static void nativeSetBackgroundMusicVolume(float volume) { record("nativeSetBackgroundMusicVolume", volume); }
	@Implementation protected static void nativeExitGame() { record("nativeExitGame"); }
	@Implementation protected static void nativeRedeemSuccess(int animalType, boolean isRepeat) { record("nativeRedeemSuccess", animalType, isRepeat); }
	@Implementation protected static void nativeRedeemFailed() { record("nativeRedeemFailed"); }
	@Implementation protected static void nativeResetDownloadState() { record("nativeResetDownloadState"); }
	@Implementation protected static void nativeDidCompleteTransaction(String transactionIdentifier) { record("nativeDidCompleteTransaction", transactionIdentifier); }
	@Implementation protected static void nativeDidFailedTransaction(String transactionIdentifier) { record("nativeDidFailedTransaction", transactionIdentifier); }
	@Implementation protected static void nativeDidReceivedProducts(String productIdentifierList) { record("nativeDidReceivedProducts", productIdentifierList); }
	@Implementation protected static void nativeUpdateVipInfo() { record("nativeUpdateVipInfo"); }
	@Implementation protected static String nativeGetProductInfo(String productIdentifier) { return products.containsKey(productIdentifier) ? products.get(productIdentifier) : ""; }
	@Implementation protected static boolean nativeShareKitEnabled() { return flag("nativeShareKitEnabled"); }
	@Implementation protected static boolean nativeShareEventOpened() { return flag("nativeShareEventOpened"); }
	@Implementation protected static boolean nativeUsingCMGCSMS() { return flag("nativeUsingCMGCSMS"); }
	@Implementation protected static boolean nativeSupportCMGC() { return flag("nativeSupportCMGC"); }
	@Implementation protected static boolean nativeSupportCT() { return flag("nativeSupportCT"); }
	@Implementation protected static boolean nativeSupportCU() { return flag("nativeSupportCU"); }
	@Implementation protected static boolean nativeSupportAlipay() { return flag("nativeSupportAlipay"); }
	@Implementation protected static boolean nativeSupportTwitter() { return flag("nativeSupportTwitter"); }
	@Implementation protected static boolean nativeSupportWeixin() { return flag("nativeSupportWeixin"); }
	@Implementation protected static boolean nativeIsSupportAds() { return flag("nativeIsSupportAds"); }
	@Implementation protected static boolean nativeIsSupportVip() { return flag("nativeIsSupportVip"); }
	@Implementation protected static void nativeAdViewWillHide() { record("nativeAdViewWillHide"); }
	@Implementation protected static void nativeAdViewWillShow() { record("nativeAdViewWillShow"); }
	@Implementation protected static void nativeMoreGameViewClosed() { record("nativeMoreGameViewClosed"); }
	@Implementation protected static void nativeFeedBackTextChanged(int hasInput) { record("nativeFeedBackTextChanged", hasInput); }
	@Implementation protected static void nativeDidLoginSuccess() { record("nativeDidLoginSuccess"); }
	@Implementation protected static void nativeDidLoginFailed() { record("nativeDidLoginFailed"); }
	@Implementation protected static void nativeMultiModeDidLogin() { record("nativeMultiModeDidLogin"); }
	@Implementation protected static void nativeMultiModeDidLoginCancel() { record("nativeMultiModeDidLoginCancel"); }
	@Implementation protected static void nativeMultiModeInviteSuccess(String inviteNumbers, String inviteIds) { record("nativeMultiModeInviteSuccess", inviteNumbers, inviteIds); }
	@Implementation protected static void nativeMultiModeGotFriendsInfo(String friendsInfo) { record("nativeMultiModeGotFriendsInfo", friendsInfo); }
	@Implementation protected static void nativeMultiModeGotMyInfo(String myInfo) { record("nativeMultiModeGotMyInfo", myInfo); }
	@Implementation protected static void nativeMultiModeGotFriendsInfo_OutOfTime(String friendsInfo) { record("nativeMultiModeGotFriendsInfo_OutOfTime", friendsInfo); }
	@Implementation protected static void nativeMultiModeGotFriendCanInvited(String friendsInviteSet) { record("nativeMultiModeGotFriendCanInvited", friendsInviteSet); }
	@Implementation protected static void nativeMultiModeGotMyInfoOutOfTime(String inviteNumbers) { record("nativeMultiModeGotMyInfoOutOfTime", inviteNumbers); }
}
