/*
 * Fetches this device's blacklist verdict on a background thread and mirrors it into the local
 * userBlackList table. An info value of 1 inserts the device; any other value removes it.
 */
package org.cocos2dx.lib;

import org.json.JSONObject;

final class BlacklistUpdateThread extends Thread {
    final String url;
    
    BlacklistUpdateThread(String url) {
        this.url = url;
    }
    
    @Override
    public void run() {
        try {
            String result = HttpUtils.get(url);
            JSONObject json = new JSONObject(result);
            // Any status other than ok, and any network or JSON error, leaves the table untouched.
            if (json.getString("status").equals("ok")) {
                boolean inBlacklist = (json.getInt("info") == 1);
                if (inBlacklist) {
                    UserBlacklist.insertSelfToBlacklist();
                }
                else {
                    UserBlacklist.removeSelfFromBlacklist();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
