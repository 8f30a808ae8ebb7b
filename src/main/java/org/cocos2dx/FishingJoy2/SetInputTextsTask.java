package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.PlatformWrapper;

final class SetInputTextsTask implements Runnable {
	SetInputTextsTask(String phoneText, String contentText) {
		this.text = phoneText;
		this.secondText = contentText;
	}

	private final String text;
	private final String secondText;

	@Override
	public void run() {
		if (((FishingJoyActivity) PlatformWrapper.getActivity()).phoneInput != null
				&& ((FishingJoyActivity) PlatformWrapper.getActivity()).contentInput != null) {
			((FishingJoyActivity) PlatformWrapper.getActivity()).phoneInput
					.setText(text);
			((FishingJoyActivity) PlatformWrapper.getActivity()).contentInput
					.setText(secondText);
		}
	}
}
