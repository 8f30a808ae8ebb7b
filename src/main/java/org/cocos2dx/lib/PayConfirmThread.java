package org.cocos2dx.lib;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

/**
 * Confirms a completed payment with the trade numbers recorded for its charge id. A confirmation
 * the server does not take is queued under "confirmKey" for uploadAllPay.
 */
final class PayConfirmThread extends Thread {
    final String cid;

    PayConfirmThread(String cid) {
        this.cid = cid;
    }

    @Override
    public void run() {
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("iapRreference", 0);
        String tradeNos = preferences.getString(cid, "");
        String result = "";
        try {
            result = HttpUtils.get(SessionReporter.genURLWithOP("confirmpay") + "&cid=" + Uri.encode(cid)
                    + "&tradeno=" + Uri.encode(tradeNos));
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (PayConfirmThread.class) {
            Editor edit = preferences.edit();
            if (SessionReporter.isResponseOk(result)) {
                edit.remove(cid);
            } else {
                String cids = preferences.getString("confirmKey", "");
                edit.putString("confirmKey", cids.length() > 0 ? cids + ";" + cid : cid);
            }
            edit.commit();
        }
        SessionReporter.log("Confirm " + cid + " : " + result);
    }
}
