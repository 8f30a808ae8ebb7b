/*
 * Lets native code switch sharing on or off. enabled asks native code on every call and logs when
 * the answer is false, and the sharers check it before sharing.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class SharerBase {
    private static void log(String message) {
        PlatformWrapper.LogD("SHKSharer", message);
    }
    
    protected static boolean enabled() {
        boolean enabled = NativeWrapper.nativeShareKitEnabled();
        
        if (enabled == false) {
            log("nativeEnabled return false!");
        }
        
        return enabled;
    }
}
