/*
 * Requests the device location and records dates in native key-value storage. startRequestLocation
 * creates and starts the location client on first use and reuses it afterwards. LocationReceiver,
 * registered as its listener, stores the province that arrives. The static init flag is separate
 * state that callers set and query, and startRequestLocation does not check it.
 */
package org.cocos2dx.location;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.text.SimpleDateFormat;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class LocationAdapter {
	
	/**
	 * Shared instance. Its listener is created with this adapter as owner.
	 */
	public static LocationAdapter mLocationAdapter = new LocationAdapter();
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new LocationReceiver(this);
    
    /**
     * Keys into NativeWrapper's string storage. The _TIME keys receive a yyyy-MM-dd date stamp.
     */
    public static String KEY_BAIDU_LOCATION		    = "kBaiduLocation";
    public static String KEY_CYLEDOR_LOCATION       = "kCyledorLocation";
    public static String KEY_BAIDU_LOCATION_TIME	= "kBaiduLocation_Time";
    public static String KEY_CYLEDOR_LOCATION_TIME  = "kCyledorLocation_Time";

    private static boolean inited = false;
    
    public static void initialized () {
    	inited = true;
    }
    
	public static boolean isInitialized () {
		return inited;
	}
	
	/**
	 * This asks the location client for a location (its receiver stores the province), stamps
	 * today's date as "yyyy-MM-dd", for example "2014-03-05", and then calls into native code.
	 */
	public void startRequestLocation () {
		// The first call starts the client, which delivers locations to myListener. Later calls
		// only ask the running client for another fix.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(PlatformWrapper.getActivity());
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateValue = sDateFormat.format(new java.util.Date());
		if (!dateValue.isEmpty()) {
			// The request date is stamped and native code is called whether or not a location ever
			// arrives.
			NativeWrapper.setStringForKey(KEY_CYLEDOR_LOCATION_TIME, dateValue);
			NativeWrapper.nativeUsingCMGCSMS();
		}
	}
}
