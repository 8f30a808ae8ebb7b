package com.cyledor.android.stats;

/**
 * The game's face of the config SDK: reads the config of the app that CocoaData4SDK.init started
 * first (in this game the ad SDK's app, started when its first ad view is built).
 */
public class CocoaData {

    // 调试模式:更短的同步间隔与调试服务器
    public static boolean DEBUG = false;

    /**
     * Null until the first CocoaData4SDK.init, so reads and listeners before that use a null
     * appId.
     */
    static String appId = null;

    // 配置值"1"/"true"为真,"0"/"false"为假,没有配置时返回defaultValue
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = CocoaData4SDK.getConfig(appId, key, null);
        if (value == null) {
            return defaultValue;
        }
        // Boolean.parseBoolean ignores case, so "TRUE" is true, while text such as "yes" or "2"
        // reads as false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public static void addConfigListener(CocoaConfigListener listener) {
        CocoaData4SDK.addConfigListener(appId, listener);
    }
}
