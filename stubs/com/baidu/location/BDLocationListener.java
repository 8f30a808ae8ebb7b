/*
 * STAND-IN for the Baidu location SDK's callback (com.baidu.location.BDLocationListener).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	/** Points of interest near a location; the stand-in reports none. */
	void onReceivePoi(BDLocation poiLocation);
}
