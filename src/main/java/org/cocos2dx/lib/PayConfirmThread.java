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
        // Empty when no trade numbers were recorded for this cid; the confirm then sends an empty
        // tradeno.
        String tradeNos = preferences.getString(cid, "");
        // Stays empty if the request throws, and settle decides on that empty result.
        String result = "";
        try {
            result = HttpUtils.get(SessionReporter.genURLWithOP("confirmpay") + "&cid=" + Uri.encode(cid)
                    + "&tradeno=" + Uri.encode(tradeNos));
        } catch (Exception e) {
            e.printStackTrace();
        }
        settle(preferences, result, cid);
        SessionReporter.log("Confirm " + cid + " : " + result);
    }

    /**
     * Once the server takes them the trade numbers of the charge ids ("cid;cid") are dropped;
     * otherwise the ids are queued under "confirmKey".
     */
    static void settle(SharedPreferences preferences, String result, String cids) {
        // The class lock serializes confirm and upload threads. Both rewrite confirmKey, and two
        // unlocked appends could lose one.
        synchronized (PayConfirmThread.class) {
            Editor edit = preferences.edit();
            if (SessionReporter.isResponseOk(result)) {
                // A single id without ';' splits to itself.
                for (String cid : cids.split(";")) {
                    edit.remove(cid);
                }
            } else {
                String pending = preferences.getString("confirmKey", "");
                // e.g. pending "a;b" plus "c" gives "a;b;c"; with nothing pending it is just "c".
                edit.putString("confirmKey", pending.length() > 0 ? pending + ";" + cids : cids);
            }
            edit.commit();
        }
    }
}
