package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.content.SharedPreferences;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.bk;

public class SpecialRewardManager {
    static String statUrl = "http://stat.example/?g/";
    static String prefsName = "EventPreference";
    private static String rewardFlagKey = "SpecialDeviceReward";
    static String confirmParamKey = "ConfirmPara";
    private static int signLength = 8;

    private static void reportFinish(String paras) {
        if (bk.networkAvailable()) {
            RewardFinishThread thread = new RewardFinishThread(paras);
            thread.start();
        }
    }
    static void grantReward(int coins, int num) {
        Activity activity = bk.getActivity();
        SharedPreferences eventPrefs = activity.getSharedPreferences(prefsName, 0);
        if (eventPrefs != null) {
            SharedPreferences.Editor e = eventPrefs.edit();
            e.putBoolean(rewardFlagKey, true);
            e.commit();
            NativeWrapper.nativeAddSpecialDeviceReward(coins, num);
        }
    }
    // Truncated MD5 over the device identity and the secret key
    static String computeSign() {
        String key = "appid:" + bk.getAppID()
                + "|appver:" + bk.getVersionName()
                + "|dt:" + bk.getDeviceName()
                + "|imsi:" + bk.getImsiNumber()
                + "|mac:" + bk.getLocalMacAddress()
                + "|path:" + NativeWrapper.getChannalIDString()
                + "|uid:" + bk.getUid()
                + "|" + bk.getSecretKey();
        String md5 = bk.getMd5String(key);
        return md5.substring(0, signLength);
    }

    public static void notifyDeviceRewardUsed() {
        String paras = "appid=" + bk.getAppID()
                + "&path=" + NativeWrapper.getChannalIDString()
                + "&uid=" + bk.getUid()
                + "&mac=" + bk.getLocalMacAddress()
                + "&appver=" + bk.getVersionName()
                + "&dt=" + bk.getDeviceName()
                + "&imsi=" + bk.getImsiNumber()
                + "&sign=" + computeSign();
        Activity activity = bk.getActivity();
        SharedPreferences eventPrefs = activity.getSharedPreferences(prefsName, 0);
        if (eventPrefs != null) {
            // Kept until the server confirms, so it can be resent on the next request
            SharedPreferences.Editor ed = eventPrefs.edit();
            ed.putString(confirmParamKey, paras);
            ed.commit();
            reportFinish(paras);
        }
    }

    public static void requestSpecialDeviceReward() {
        if (bk.networkAvailable()) {
            Activity activity = bk.getActivity();
            SharedPreferences eventPrefs = activity.getSharedPreferences(prefsName, 0);
            if (eventPrefs != null) {
                String empty = "";
                String confirmParas = eventPrefs.getString(confirmParamKey, empty);
                if (!confirmParas.equals(empty)) {
                    reportFinish(confirmParas);
                } else {
                    if (!eventPrefs.getBoolean(rewardFlagKey, false)) {
                        String request = statUrl + "consume";
                        request += "/appid=" + bk.getAppID()
                                + "&path=" + NativeWrapper.getChannalIDString()
                                + "&uid=" + bk.getUid()
                                + "&mac=" + bk.getLocalMacAddress()
                                + "&appver=" + bk.getVersionName()
                                + "&dt=" + bk.getDeviceName()
                                + "&imsi=" + bk.getImsiNumber()
                                + "&sign=" + computeSign();
                        RewardFetchThread thread = new RewardFetchThread(request);
                        thread.start();
                    }
                }
            }
        }
    }
}
