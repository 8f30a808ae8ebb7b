package org.cocos2dx.lib;

import android.util.DisplayMetrics;

/**
 * Screen size of the running activity, in pixels and as a diagonal in inches.
 */
public class DisplayHelper {
	private static DisplayMetrics getDisplayMetrics() {
		return PlatformWrapper.getActivity().getResources().getDisplayMetrics();
	}

	public static int getWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static float getPanelSizeInInch() {
		DisplayMetrics dm = getDisplayMetrics();
		// Pixels over dots per inch gives inches, e.g. 1080 px at 480 dpi is 2.25 in; the float
		// xdpi keeps the division fractional.
		double width = dm.widthPixels / dm.xdpi;
		double height = dm.heightPixels / dm.ydpi;
		// The diagonal by Pythagoras: 3 in by 4 in gives 5 in.
		return (float) Math.sqrt(width * width + height * height);
	}
}
