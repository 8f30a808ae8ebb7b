/*
 * Fills both feedback boxes at once, and only when both still exist. After RemoveInputViewsTask
 * has nulled them, it does nothing.
 */
package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.PlatformWrapper;

final class SetInputTextsTask implements Runnable {
	SetInputTextsTask(String phoneText, String contentText) {
		this.phoneText = phoneText;
		this.contentText = contentText;
	}

	private final String phoneText;
	private final String contentText;

	@Override
	public void run() {
		// Assumes the current activity is a FishingJoyActivity.
		if (((FishingJoyActivity) PlatformWrapper.getActivity()).phoneInput != null
				&& ((FishingJoyActivity) PlatformWrapper.getActivity()).contentInput != null) {
			((FishingJoyActivity) PlatformWrapper.getActivity()).phoneInput
					.setText(phoneText);
			((FishingJoyActivity) PlatformWrapper.getActivity()).contentInput
					.setText(contentText);
		}
	}
}
