/*
 * Dialog button handler that hides the image preview and sets imagePath to null, leaving the Weibo
 * activity without an image.
 */
package org.cocos2dx.ShareKit;

import android.content.DialogInterface;
import android.view.View;

class WeiboDismissClickListener implements
		DialogInterface.OnClickListener {
	final ShareWeiboActivity activity;

	WeiboDismissClickListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.imageContainer.setVisibility(View.GONE);
		activity.imagePath = null;
	}
}
