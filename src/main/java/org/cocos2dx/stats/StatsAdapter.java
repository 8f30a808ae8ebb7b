/*
 * Starts a statistics SDK session and sends custom events, with each step guarded by the native
 * data-stat switch.
 */
package org.cocos2dx.stats;

import com.jalvatia.hailstone.HSAppInfo;
import com.jalvatia.hailstone.HSInstance;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class StatsAdapter {
	// SDK session
	private static void initSdkSession() {
	    if (NativeWrapper.nativeDataStatEnabled()) {
			String channelID = NativeWrapper.getChannalIDString();
			// The app info combines the activity, the native channel id and a fixed "1". A session
			// then starts, and the user logs in with the local MAC address as both ids.
			HSInstance.initialized(new HSAppInfo(PlatformWrapper.getActivity(), "YOUR_HAILSTONE_APP_ID",
					"YOUR_HAILSTONE_APP_ID", channelID, "1"));
			HSInstance.startSession();
			HSInstance.userLogin(PlatformWrapper.getLocalMacAddress(), PlatformWrapper.getLocalMacAddress());
	    }
	}
	   
	public static void initialized () {
	    // The switch is checked here and again in initSdkSession. Logging is turned on only when
	    // it is set.
	    if (NativeWrapper.nativeDataStatEnabled()) {
			HSInstance.setIsLogEnabled(true);
	      initSdkSession();
	    }
	}
	
	public static void sendBIcustomEvent (String data1, String data2) {
	    if (NativeWrapper.nativeDataStatEnabled()) {
			String deviceId = PlatformWrapper.getLocalMacAddress();
			// Error id and log level are fixed at "000" and the device id is the local MAC
			// address. Callers supply only the two data fields.
			String errorId = "000";
			String logLevel = "000";
			HSInstance.customEvent(deviceId, errorId, logLevel, data1, data2);
	    }
	}
}
