/*
 * Fetches the unlock setting on a background thread through HttpUtils.getZlib. It stores the flag
 * in UnlockConfig.enabled only when the status is ok, ignoring case, and the reply's sign equals
 * UnlockConfig.computeSign().
 */
package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.HttpUtils;
import org.json.JSONObject;

final class ConfigFetchThread extends Thread {
    final String url;
    ConfigFetchThread(String u) { url = u; }
    @Override
    public void run() {
        try {
            String msg = HttpUtils.getZlib(url);
            if (msg != null) {
                JSONObject obj = new JSONObject(msg);
                if (obj.getString("status").compareToIgnoreCase("ok") == 0) {
                    // Any non-zero flag counts as enabled.
                    boolean flag = (obj.getInt("flag") != 0);
                    String sign = obj.getString("sign");
                    // Only accept the flag when the server's signature matches ours
                    if (sign.equals(UnlockConfig.computeSign())) {
                        UnlockConfig.enabled = flag;
                    }
                }
            }
        } catch (Exception e) {
            // Network and parse failures, including a missing JSON key, are only printed, and
            // enabled keeps its earlier value.
            e.printStackTrace();
        }
    }
}
