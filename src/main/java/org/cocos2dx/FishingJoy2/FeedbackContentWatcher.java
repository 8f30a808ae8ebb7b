package org.cocos2dx.FishingJoy2;

import android.text.Editable;
import android.text.TextWatcher;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Tells the native game whether the feedback content box holds text (1) or is empty (0).
 */
class FeedbackContentWatcher implements TextWatcher {
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Only 1 or 0 is sent. The notice is posted to the game's view and runs after this
		// callback returns.
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new TextChangedNotifier(this, s.length() > 0 ? 1 : 0));
	}
}
