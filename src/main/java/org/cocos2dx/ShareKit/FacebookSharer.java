/*
 * Sends a share item to Facebook in steps. shareItem checks that native code has sharing enabled,
 * then posts a task to the UI handler. That task calls handleShareItem, which stores the item in
 * pendingItems and opens ShareFacebookActivity. If the activity cannot be started, a failure toast
 * is posted instead.
 */
package org.cocos2dx.ShareKit;

import android.content.Intent;

import java.util.Hashtable;

import org.cocos2dx.lib.PlatformWrapper;

public class FacebookSharer extends SharerBase {
    
    private static void log(String message) {
        PlatformWrapper.LogD("SHKFacebook", message);
    }
    
    private static Hashtable pendingItems = null;
    public static Hashtable getShareItem() {
    	return pendingItems;
    }
    
    protected static void handleShareItem(Hashtable item) {
    	log("handleShareItem");
    	// Without network the item is dropped and pendingItems keeps its previous value.
    	if (PlatformWrapper.networkAvailable()) {
    		pendingItems = item;
    		share2Facebook();
    	}
    }
        
    public static void share2Facebook() {
    	try {
	        Intent intent = new Intent(PlatformWrapper.getActivity(), ShareFacebookActivity.class);              
	        PlatformWrapper.getActivity().startActivity(intent);
    	} catch (Exception e) {
    		shareFailedNotify();
    		e.printStackTrace();
    	}
    }

    public static void shareFailedNotify() {
    	PlatformWrapper.getUIHandler().post(new FacebookShareFailedToast());
    }
    
    public static void shareItem(Hashtable item) {
        log("shareItem to Facebook!");
        
        // A null item throws here, before the enabled check runs.
        log("shareItem:" + item.toString());
        if (enabled()) {
        	PlatformWrapper.getUIHandler().post(new FacebookHandleShareTask(item));
        }
    }
    
}
