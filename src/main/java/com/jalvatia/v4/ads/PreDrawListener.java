package com.jalvatia.v4.ads;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Once the target has its size, fits the banner's content into scale times that size, keeping
 * the ad's aspect ratio, and centres it.
 */
class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final BannerAd banner;
	private ViewGroup target = null;
	private double scale = 1.0D;

	PreDrawListener(BannerAd banner) {
		this.banner = banner;
	}

	void setTarget(ViewGroup target) {
		this.target = target;
	}

	void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public boolean onPreDraw() {
		// Returning true lets this frame draw; the listener stays registered until the target has
		// been laid out with a non-zero width and height.
		if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
			return true;
		}
		// removeOnPreDrawListener throws on an observer that is no longer alive, so it is checked
		// first; removing the listener makes the fit run only once.
		if (target.getViewTreeObserver().isAlive()) {
			target.getViewTreeObserver().removeOnPreDrawListener(this);
		}
		int maxWidth = (int) (target.getWidth() * scale);
		int maxHeight = (int) (target.getHeight() * scale);
		ViewGroup.LayoutParams current = banner.container.getLayoutParams();
		int width = maxWidth;
		int height = maxHeight;
		if (current != null && current.width > 0 && current.height > 0) {
			// Example: target 720x1280 at scale 0.5 gives 360x640; a 320x50 ad scales by
			// min(1.125, 12.8) = 1.125 to 360x56.
			double factor = Math.min(maxWidth / (double) current.width, maxHeight / (double) current.height);
			width = (int) (current.width * factor);
			height = (int) (current.height * factor);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		banner.container.setLayoutParams(params);
		// False cancels this frame, so the next draw already uses the new size.
		return false;
	}
}
