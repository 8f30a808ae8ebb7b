package org.cocos2dx.lib;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Tells the stat server that a payment for the charge id is about to start; the trade number it
 * hands back is kept under the charge id until the payment is confirmed.
 */
final class PrepayThread extends Thread {
    final String cid;

    PrepayThread(String cid) {
        this.cid = cid;
    }

    @Override
    public void run() {
        String result = "";
        try {
            result = HttpUtils.get(SessionReporter.genURLWithOP("prepay") + "&cid=" + Uri.encode(cid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or unparsable response records nothing, so the later confirm sends empty trade
        // numbers.
        if (SessionReporter.isResponseOk(result)) {
            try {
                // A response without "tradeno" throws here and is only logged.
                SessionReporter.recordIapPayment(cid, new JSONObject(result).getString("tradeno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
