/*
 * Holds an unlock switch that starts as false. initialized starts a ConfigFetchThread only when
 * native code reports unlocking as allowed and the network is available. That thread sets enabled
 * only if the server's sign matches computeSign. Until then, or after any failure,
 * isEnabledInThisPath returns false.
 */
package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class UnlockConfig {
    private static String configUrl = "http://config.example/bydr/index.php?Buyu2androidlock/getConfig/";
    private static int signLength = 8;
    static boolean enabled = false;

    // Truncated MD5 over the app identity and the secret key, used to verify the server's answer
    static String computeSign() {
        // The channel ID follows the app ID directly, with no label. This matches how initialized
        // builds the appID value in the request URL.
        String key = "appID:" + PlatformWrapper.getAppID()
                + NativeWrapper.getChannalIDString()
                + "|appVersion:" + PlatformWrapper.getVersionName()
                + "|uid:" + PlatformWrapper.getUid()
                + "|" + PlatformWrapper.getSecretKey();
        String md5 = PlatformWrapper.getMd5String(key);
        return md5.substring(0, signLength);
    }

    public static void initialized() {
        if (NativeWrapper.nativeUnlockWeaponEnabled() && PlatformWrapper.networkAvailable()) {
            String url = configUrl + "appID=" + PlatformWrapper.getAppID() + NativeWrapper.getChannalIDString() + "&uid=" + PlatformWrapper.getUid() + "&appVersion=" + PlatformWrapper.getVersionName();
            ConfigFetchThread thread = new ConfigFetchThread(url);
            thread.start();
        }
    }
    public static boolean isEnabledInThisPath() {
        return enabled;
    }
}
