package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.NativeWrapper;

class TextChangedNotifier implements Runnable {
	final FeedbackContentWatcher parent;
	final int changeId;

	TextChangedNotifier(FeedbackContentWatcher parent, int changeId) {
		this.parent = parent;
		this.changeId = changeId;
	}

	@Override
	public void run() {
		NativeWrapper.nativeFeedBackTextChanged(changeId);
	}
}
