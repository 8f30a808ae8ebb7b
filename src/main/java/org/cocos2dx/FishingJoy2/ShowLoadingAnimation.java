/*
 * Shows the network-loading overlay. It starts a frame animation on the image and a view animation
 * on the same image at the same time. HideLoadingAnimation reverses this.
 */
package org.cocos2dx.FishingJoy2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.cocos2dx.lib.PlatformWrapper;

final class ShowLoadingAnimation implements Runnable {

	ShowLoadingAnimation() {

	}

	@Override
	public void run() {
		AnimationDrawable frameAnimation;
		LinearLayout layout = (LinearLayout) PlatformWrapper.getActivity()
				.findViewById(R.id.networkLoadingLayout);
		layout.setVisibility(View.VISIBLE);
		ImageView imageview = (ImageView) PlatformWrapper.getActivity()
				.findViewById(R.id.networkLoadingAnimationView);
		imageview.setImageResource(R.anim.networkloadingframes);
		// The cast holds only if the resource is a frame-animation list.
		frameAnimation = (AnimationDrawable) imageview.getDrawable();
		frameAnimation.start();
		Animation mAnimation = AnimationUtils.loadAnimation(
				PlatformWrapper.getActivity(), R.anim.networkloadinganimation);
		imageview.startAnimation(mAnimation);
	}
}
