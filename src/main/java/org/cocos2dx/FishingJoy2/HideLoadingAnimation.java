/*
 * Undoes ShowLoadingAnimation: it stops the view animation on the loading image and removes the
 * loading layout from the screen. It touches views, so it must run on the UI thread.
 */
package org.cocos2dx.FishingJoy2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.cocos2dx.lib.PlatformWrapper;

final class HideLoadingAnimation implements Runnable {

	@Override
	public void run() {
		ImageView imageview = (ImageView) PlatformWrapper.getActivity()
				.findViewById(R.id.networkLoadingAnimationView);
		imageview.clearAnimation();
		LinearLayout layout = (LinearLayout) PlatformWrapper.getActivity()
				.findViewById(R.id.networkLoadingLayout);
		layout.setVisibility(View.GONE);
	}
}
