package com.jalvatia.v4.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts that every ad request carries. It exists once setUserAgent has been called (the
 * ad views do so before their first request); until then getInstance is null.
 */
public class AdSettings {
	/**
	 * Null until the first setUserAgent call.
	 */
	private static AdSettings instance = null;

	private final Context context;
	private String userAgent;

	private AdSettings(Context context) {
		this.context = context;
	}

	public static synchronized AdSettings getInstance() {
		return instance;
	}

	public static synchronized void setUserAgent(Context context, String userAgent) {
		// Also initialises FileUtils, which the download database needs.
		FileUtils.init(context);
		if (instance == null) {
			// Only the first caller's context is kept, as the application context for the life of
			// the process.
			instance = new AdSettings(context.getApplicationContext());
		}
		// Later calls only replace the user agent.
		instance.userAgent = userAgent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	/** 1 portrait, 2 landscape, as Configuration.orientation. */
	public int getOrientation() {
		// Any other value, square or undefined, reports as portrait.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	/** Width and height in pixels, the longer side first. */
	public String[] getScreenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Sorted by length so rotation does not change the result: 1080x1920 portrait and
		// 1920x1080 landscape both give {"1920", "1080"}.
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		return new String[] { String.valueOf(longSide), String.valueOf(shortSide) };
	}

	public float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * cell id, mcc, mnc, lac and the phone type ("gsm"/"cdma"), or null when the location
	 * permission, the operator or the cell is not available.
	 */
	public String[] getCellInfo() {
		// The cell location needs location permission; without it nothing is read.
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		// The operator is the MCC (3 digits) plus the MNC (2 or 3); anything shorter, empty when
		// unregistered included, gives null.
		if (operator == null || operator.length() < 5) {
			return null;
		}
		CellLocation location;
		try {
			location = tm.getCellLocation();
		} catch (SecurityException e) {
			return null;
		}
		String mcc = operator.substring(0, 3);
		String mnc = operator.substring(3);
		if (location instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) location;
			return new String[] { String.valueOf(gsm.getCid()), mcc, mnc, String.valueOf(gsm.getLac()), "gsm" };
		}
		if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cdma = (CdmaCellLocation) location;
			// For CDMA the slots hold base station id, mcc, system id and network id in place of
			// cid, mcc, mnc and lac.
			return new String[] { String.valueOf(cdma.getBaseStationId()), mcc, String.valueOf(cdma.getSystemId()),
					String.valueOf(cdma.getNetworkId()), "cdma" };
		}
		// A null or other kind of cell location gives null.
		return null;
	}
}
