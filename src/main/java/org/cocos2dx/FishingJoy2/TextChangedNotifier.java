package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.NativeWrapper;

/**
 * Passes a text-changed flag, given when the task is built, to native code when the task runs.
 */
class TextChangedNotifier implements Runnable {
	final FeedbackContentWatcher parent;
	final int hasInput;

	TextChangedNotifier(FeedbackContentWatcher parent, int hasInput) {
		this.parent = parent;
		this.hasInput = hasInput;
	}

	@Override
	public void run() {
		NativeWrapper.nativeFeedBackTextChanged(hasInput);
	}
}
