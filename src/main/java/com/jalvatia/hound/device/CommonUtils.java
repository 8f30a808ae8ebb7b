package com.jalvatia.hound.device;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device helpers of the hound module.
 */
public class CommonUtils {
	/** A large or extra-large screen counts as a tablet. */
	public static boolean isTabletDevice(Context context) {
		// The mask keeps only the size bits, and LARGE and XLARGE are the two values at or above
		// LARGE.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
