package org.cocos2dx.lib;

import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Uploads the confirmations that failed before ("cid;cid", each with its recorded trade numbers).
 * When the server does not take them they go back under "confirmKey".
 */
final class PayUploadThread extends Thread {
    final String cids;

    PayUploadThread(String cids) {
        this.cids = cids;
    }

    @Override
    public void run() {
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("iapRreference", 0);
        String result = "";
        try {
            JSONObject data = new JSONObject();
            for (String cid : cids.split(";")) {
                // Maps each cid to its recorded trade numbers; a cid with none sends an empty
                // string.
                data.put(cid, preferences.getString(cid, ""));
            }
            result = HttpUtils.get(SessionReporter.genURLWithOP("uploadpay") + "&data=" + Uri.encode(data.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the same cids are appended again to whatever was queued in the meantime.
        PayConfirmThread.settle(preferences, result, cids);
        SessionReporter.log("Upload " + cids + " : " + result);
    }
}
