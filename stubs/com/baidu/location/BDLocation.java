/*
 * STAND-IN for the Baidu location SDK's location (com.baidu.location.BDLocation): the province it
 * lies in.
 */
package com.baidu.location;

public class BDLocation {
	private final String province;

	BDLocation(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}
}
