package com.jalvatia.hound;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's channel ids, from its manifest meta-data: the publisher id ("cyledor_publisherid",
 * as the ad SDK reads it) and the sub-channel id ("cyledor_channelid"); "" when absent.
 */
public class Hound {
	public static String getPid(Context context) {
		return metaData(context, "cyledor_publisherid");
	}

	public static String getCid(Context context) {
		return metaData(context, "cyledor_channelid");
	}

	private static String metaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object value = meta == null ? null : meta.get(key);
			// Numeric meta-data values become their decimal text. A missing bundle or key gives
			// "".
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, this also returns "".
			return "";
		}
	}
}
