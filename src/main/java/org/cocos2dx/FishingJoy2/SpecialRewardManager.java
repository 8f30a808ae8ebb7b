/*
 * Runs a one-time device reward through a two-step exchange with the server, with its state kept
 * in the EventPreference SharedPreferences. requestSpecialDeviceReward first resends any pending
 * finish report. If none is pending and the reward flag is unset, it asks the consume endpoint
 * through RewardFetchThread, which calls grantReward when the reply's sign matches.
 * notifyDeviceRewardUsed stores the finish parameters and reports them, and RewardFinishThread
 * clears them once the server answers ok. Both requests carry a sign from computeSign.
 */
package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.content.SharedPreferences;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class SpecialRewardManager {
    static String statUrl = "http://stat.example/?g/";
    static String prefsName = "EventPreference";
    private static String rewardFlagKey = "SpecialDeviceReward";
    static String confirmParamKey = "ConfirmPara";
    /**
     * The number of leading characters of the MD5 string kept as the sign.
     */
    private static int signLength = 8;

    /**
     * Starts RewardFinishThread only when the network is available. Otherwise the stored
     * parameters wait for the next requestSpecialDeviceReward call.
     */
    private static void reportFinish(String paras) {
        if (PlatformWrapper.networkAvailable()) {
            RewardFinishThread thread = new RewardFinishThread(paras);
            thread.start();
        }
    }
    static void grantReward(int coins, int num) {
        Activity activity = PlatformWrapper.getActivity();
        SharedPreferences eventPrefs = activity.getSharedPreferences(prefsName, 0);
        if (eventPrefs != null) {
            SharedPreferences.Editor e = eventPrefs.edit();
            // Once this flag is set, requestSpecialDeviceReward stops asking the consume endpoint.
            e.putBoolean(rewardFlagKey, true);
            e.commit();
            // Coins and num reach native code only after the flag is committed.
            NativeWrapper.nativeAddSpecialDeviceReward(coins, num);
        }
    }
    // Truncated MD5 over the device identity and the secret key
    static String computeSign() {
        // Fields are joined with | in a fixed order and the secret key comes last. The server must
        // build the same string, so changing any order, label or separator changes every sign.
        String key = "appid:" + PlatformWrapper.getAppID()
                + "|appver:" + PlatformWrapper.getVersionName()
                + "|dt:" + PlatformWrapper.getDeviceName()
                + "|imsi:" + PlatformWrapper.getImsiNumber()
                + "|mac:" + PlatformWrapper.getLocalMacAddress()
                + "|path:" + NativeWrapper.getChannalIDString()
                + "|uid:" + PlatformWrapper.getUid()
                + "|" + PlatformWrapper.getSecretKey();
        String md5 = PlatformWrapper.getMd5String(key);
        // Needs a digest string of at least signLength characters, because substring throws on a
        // shorter one.
        return md5.substring(0, signLength);
    }

    /**
     * Called once the reward has been used: it builds the signed finish parameters, persists them,
     * then reports them.
     */
    public static void notifyDeviceRewardUsed() {
        String paras = "appid=" + PlatformWrapper.getAppID()
                + "&path=" + NativeWrapper.getChannalIDString()
                + "&uid=" + PlatformWrapper.getUid()
                + "&mac=" + PlatformWrapper.getLocalMacAddress()
                + "&appver=" + PlatformWrapper.getVersionName()
                + "&dt=" + PlatformWrapper.getDeviceName()
                + "&imsi=" + PlatformWrapper.getImsiNumber()
                + "&sign=" + computeSign();
        Activity activity = PlatformWrapper.getActivity();
        SharedPreferences eventPrefs = activity.getSharedPreferences(prefsName, 0);
        if (eventPrefs != null) {
            // Kept until the server confirms, so it can be resent on the next request
            SharedPreferences.Editor ed = eventPrefs.edit();
            ed.putString(confirmParamKey, paras);
            ed.commit();
            reportFinish(paras);
        }
    }

    /**
     * Entry point for the reward check. It does nothing while the network is unavailable.
     */
    public static void requestSpecialDeviceReward() {
        if (PlatformWrapper.networkAvailable()) {
            Activity activity = PlatformWrapper.getActivity();
            SharedPreferences eventPrefs = activity.getSharedPreferences(prefsName, 0);
            if (eventPrefs != null) {
                String empty = "";
                String confirmParas = eventPrefs.getString(confirmParamKey, empty);
                // A pending finish report comes first, and no new reward is requested until the
                // server confirms it.
                if (!confirmParas.equals(empty)) {
                    reportFinish(confirmParas);
                } else {
                    // The default is false, so a fresh install asks once. After grantReward sets
                    // the flag, no further consume request is sent.
                    if (!eventPrefs.getBoolean(rewardFlagKey, false)) {
                        String request = statUrl + "consume";
                        request += "/appid=" + PlatformWrapper.getAppID()
                                + "&path=" + NativeWrapper.getChannalIDString()
                                + "&uid=" + PlatformWrapper.getUid()
                                + "&mac=" + PlatformWrapper.getLocalMacAddress()
                                + "&appver=" + PlatformWrapper.getVersionName()
                                + "&dt=" + PlatformWrapper.getDeviceName()
                                + "&imsi=" + PlatformWrapper.getImsiNumber()
                                + "&sign=" + computeSign();
                        RewardFetchThread thread = new RewardFetchThread(request);
                        thread.start();
                    }
                }
            }
        }
    }
}
