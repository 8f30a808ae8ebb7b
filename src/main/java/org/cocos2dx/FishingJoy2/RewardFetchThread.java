/*
 * Asks the server for the device reward on a background thread. It grants the reward only when the
 * status is ok, ignoring case, and data.sign equals SpecialRewardManager.computeSign().
 */
package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.HttpUtils;
import org.json.JSONObject;

final class RewardFetchThread extends Thread {
    final String url;
    RewardFetchThread(String u) { url = u; }

    @Override
    public void run() {
        try {
            String msg = HttpUtils.getZlib(url);
            if (msg != null) {
                JSONObject obj = new JSONObject(msg);
                if (obj.getString("status").compareToIgnoreCase("ok") == 0) {
                    JSONObject data = obj.getJSONObject("data");
                    int coins = data.getInt("coins");
                    // The reply's num field becomes the second argument of grantReward.
                    int rate = data.getInt("num");
                    String sign = data.getString("sign");
                    String generated = SpecialRewardManager.computeSign();
                    if (generated.equals(sign)) {
                        SpecialRewardManager.grantReward(coins, rate);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed. The reward flag stays unset, so
            // requestSpecialDeviceReward asks again on a later call.
            e.printStackTrace();
        }
    }
}
