/*
 * Dialog button handler that hides the picture preview and clears imagePath, so a later send posts
 * text only to the feed.
 */
package org.cocos2dx.ShareKit;

import android.content.DialogInterface;
import android.view.View;

class RemoveFacebookImageListener implements DialogInterface.OnClickListener {
	final ShareFacebookActivity activity;

	RemoveFacebookImageListener(ShareFacebookActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.imageContainer.setVisibility(View.GONE);
		activity.imagePath = null;
	}
}
