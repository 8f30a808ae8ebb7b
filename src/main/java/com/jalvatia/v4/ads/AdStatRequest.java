/*
 * Builds the query parameters for an ad statistics request. The setters record the ad type, event
 * type, placement, publisher and app version. getParams writes those into a Bundle together with
 * device details read from the AdSettings singleton. getUrl gives a fixed endpoint, and getEntity
 * supplies no body.
 */
package com.jalvatia.v4.ads;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

import com.jalvatia.v4.net.BaseRequest;
import com.jalvatia.v4.util.AdSettings;

public class AdStatRequest extends BaseRequest {
	/**
	 * -1 means unset; getParams leaves out "adtype" and "evt" while the field holds -1.
	 */
	private int adType = -1;
	private int eventType = -1;
	private String publisherId = null;
	private String placementId = null;
	private String appVersion = null;

	/**
	 * The event type starts at 1, so "evt" is sent unless a caller passes -1 to setEventType.
	 */
	public AdStatRequest() {
		eventType = 1;
	}

	@Override
	public HttpEntity getEntity() throws UnsupportedEncodingException {
		return null;
	}

	@Override
	public void getParams(Bundle bundle) {
		AdSettings settings = AdSettings.getInstance();
		// Without AdSettings the bundle is left untouched, so even the fields set through the
		// setters are not written.
		if (settings == null) {
			return;
		}

		if (adType != -1) {
			bundle.putString("adtype", String.valueOf(adType));
		}
		if (eventType != -1) {
			bundle.putString("evt", String.valueOf(eventType));
		}

		// Null and empty strings are both skipped; TextUtils.isEmpty treats them alike.
		if (!TextUtils.isEmpty(placementId)) {
			bundle.putString("placeid", placementId);
		}

		if (!TextUtils.isEmpty(publisherId)) {
			bundle.putString("pid", publisherId);
		}

		if (!TextUtils.isEmpty(appVersion)) {
			bundle.putString("appv", appVersion);
		}

		bundle.putString("model", settings.getModel());

		bundle.putString("brand", settings.getBrand());

		bundle.putString("jb", "0");

		// Screen size is added only as exactly two entries, width first and height second; any
		// other length leaves out both "srw" and "srh".
		String screenSize[] = settings.getScreenSize();
		if (screenSize != null && screenSize.length == 2) {
			bundle.putString("srw", screenSize[0]);
			bundle.putString("srh", screenSize[1]);
		}

		String cellInfo[] = settings.getCellInfo();
		// Cell info needs exactly five entries in this order: cell, mcc, mnc, lac and mt.
		// Otherwise none of the five keys is sent.
		if (cellInfo != null && cellInfo.length == 5) {
			bundle.putString("cell", cellInfo[0]);
			bundle.putString("mcc", cellInfo[1]);
			bundle.putString("mnc", cellInfo[2]);
			bundle.putString("lac", cellInfo[3]);
			bundle.putString("mt", cellInfo[4]);
		}

		// The density is turned into text by string concatenation, whatever its numeric type.
		bundle.putString("den", "" + settings.getDensity());
		bundle.putString("lang", settings.getLanguage());
		bundle.putString("cc", settings.getCountryCode());
		bundle.putString("ua", settings.getUserAgent());
		bundle.putString("err", "0");
		bundle.putString("errs", "");
	}

	@Override
	public String getUrl() {
		return "http://service.adnetwork.example/core/url";
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setPlacementID(String placementID) {
		this.placementId = placementID;
	}

	public void setPublisherID(String publisherID) {
		this.publisherId = publisherID;
	}

}
