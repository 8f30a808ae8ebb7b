package org.cocos2dx.FishingJoy2;

/**
 * Takes the web view opened by OpenWebViewTask off the overlay.
 */
class RemoveWebViewTask implements Runnable {
	final FishingJoyActivity owner;

	RemoveWebViewTask(FishingJoyActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.webView != null) {
			owner.overlayLayout.removeView(owner.webView);
			// Taken off the layout before destroy, then nulled so a second run does nothing.
			owner.webView.destroy();
			owner.webView = null;
		}
	}
}
