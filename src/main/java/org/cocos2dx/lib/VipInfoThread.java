package org.cocos2dx.lib;

import org.json.JSONObject;

/**
 * Fetches the player's VIP state from the stat server, keeps its "data" under the UserDefault key
 * "VipInfo" and tells the native game to read it again.
 */
final class VipInfoThread extends Thread {
    @Override
    public void run() {
        String result = "";
        try {
            result = HttpUtils.get(SessionReporter.genURLWithOP("vipinfo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the stored VipInfo stays as it was and native code is not told.
        if (SessionReporter.isResponseOk(result)) {
            try {
                // Stored before the task is posted, so native code reads the new value when the
                // task runs.
                PlatformWrapper.setStringForKey("VipInfo", new JSONObject(result).get("data").toString());
                PlatformWrapper.getCocos2dxGLSurfaceView().post(new VipInfoUpdateTask());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
