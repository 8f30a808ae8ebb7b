/*
 * Reports a used device reward to the server's finish endpoint. On an ok reply it empties the
 * stored confirm parameters so they are not resent. On any failure the parameters stay stored, and
 * SpecialRewardManager.requestSpecialDeviceReward sends the report again later.
 */
package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.content.SharedPreferences;

import org.cocos2dx.lib.HttpUtils;
import org.cocos2dx.lib.PlatformWrapper;
import org.json.JSONObject;

final class RewardFinishThread extends Thread
{
    final String paras;
    RewardFinishThread(String paras) { this.paras = paras; }

    @Override
    public void run() {
        try {
            Activity activity = PlatformWrapper.getActivity();
            SharedPreferences eventPrefs = activity.getSharedPreferences(SpecialRewardManager.prefsName, 0);
            if (eventPrefs != null) {
                // The request is statUrl, then finish/, then the query string built by
                // notifyDeviceRewardUsed.
                String request = SpecialRewardManager.statUrl + "finish/" + paras;
                String msg = HttpUtils.getZlib(request);
                JSONObject obj = new JSONObject(msg);
                if (obj.getString("status").equals("ok") == true) {
                    // Confirmed by the server: clear the pending parameters
                    SharedPreferences.Editor e = eventPrefs.edit();
                    // An empty string is what requestSpecialDeviceReward treats as nothing
                    // pending.
                    e.putString(SpecialRewardManager.confirmParamKey, "");
                    e.commit();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
