package org.cocos2dx.FishingJoy2;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key in the feedback content box takes the focus off both boxes while one of them has it.
 */
class ContentInputKeyListener implements View.OnKeyListener {
	final FeedbackInputTask owner;

	ContentInputKeyListener(FeedbackInputTask owner) {
		this.owner = owner;
	}

	/**
	 * Back is consumed only while one box has focus. Otherwise false lets the back key reach the
	 * activity as usual.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bResult = false;
		 if ( (keyCode == KeyEvent.KEYCODE_BACK) ){
			if ( owner.activity.contentInput.isFocused() 
					|| owner.activity.phoneInput.isFocused() ) {
				owner.activity.phoneInput.clearFocus();
				owner.activity.contentInput.clearFocus();
			    bResult = true;
			}
	    }
		 return bResult;
	}
}
