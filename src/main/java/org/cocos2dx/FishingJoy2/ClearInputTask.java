/*
 * When either feedback box has focus, resets both to a single space and drops their focus. It then
 * always queues RemoveInputViewsTask, which detaches both boxes.
 */
package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.PlatformWrapper;

class ClearInputTask implements Runnable {
	final FishingJoyActivity owner;

	ClearInputTask(FishingJoyActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if ( owner.contentInput.isFocused() || owner.phoneInput.isFocused()) {

			/*
			 * Reset and unfocus the two EditTexts 
			 */
			owner.phoneInput.setText(" ");
			owner.contentInput.setText(" ");
			
			owner.phoneInput.clearFocus();
			owner.contentInput.clearFocus();
		}

		// The queued task nulls the activity's input fields, so those fields must not be used
		// after this point.
		PlatformWrapper.getActivity().runOnUiThread(new RemoveInputViewsTask(this));
	}
}
