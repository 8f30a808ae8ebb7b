/*
 * Listener that saves the province of each received location into native storage, with today's
 * date stored under a separate key.
 */
package org.cocos2dx.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.text.SimpleDateFormat;

import org.cocos2dx.lib.NativeWrapper;

public class LocationReceiver implements BDLocationListener {
	final LocationAdapter adapter;
	public LocationReceiver(LocationAdapter owner) {
		adapter = owner;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location, or a null or empty province, writes nothing, so the previous province
		// and its date remain.
		if (location != null) {
			String province = location.getProvince();
			if (province != null && !province.isEmpty()) {
				NativeWrapper.setStringForKey(LocationAdapter.KEY_BAIDU_LOCATION, province);
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String dateValue = sDateFormat.format(new java.util.Date());
				if (!dateValue.isEmpty()) {
					NativeWrapper.setStringForKey(LocationAdapter.KEY_BAIDU_LOCATION_TIME, dateValue);
				}
			}
		}
		
	}

	/**
	 * POI results are ignored.
	 */
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		
	}
}
