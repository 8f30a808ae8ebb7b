/*
 * Detaches both feedback boxes from the overlay and nulls the activity's fields. After that,
 * SetInputTextsTask, which checks for null, does nothing.
 */
package org.cocos2dx.FishingJoy2;

class RemoveInputViewsTask implements Runnable {
	final ClearInputTask owner;

	RemoveInputViewsTask(ClearInputTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		/*
		 * remove the input boxes
		 */
		owner.owner.overlayLayout.removeView(owner.owner.phoneInput);
		owner.owner.overlayLayout.removeView(owner.owner.contentInput);

		owner.owner.phoneInput = null;
		owner.owner.contentInput = null;
	}
}
