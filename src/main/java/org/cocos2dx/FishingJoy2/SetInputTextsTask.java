package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.bk;

final class SetInputTextsTask implements Runnable {
	SetInputTextsTask(String phoneText, String contentText) {
		this.text = phoneText;
		this.secondText = contentText;
	}

	private final String text;
	private final String secondText;

	@Override
	public void run() {
		if (((FishingJoyActivity) bk.getActivity()).phoneInput != null
				&& ((FishingJoyActivity) bk.getActivity()).contentInput != null) {
			((FishingJoyActivity) bk.getActivity()).phoneInput
					.setText(text);
			((FishingJoyActivity) bk.getActivity()).contentInput
					.setText(secondText);
		}
	}
}
