/*
 * Handles the reply to the photo upload request, then chains a second request that posts the share
 * text to the user's feed with a link to the uploaded picture.
 */
package org.cocos2dx.ShareKit;

import android.os.Bundle;

import com.facebook.android.Util;

import org.json.JSONObject;

final class FacebookPhotoUploadListener extends FacebookRequestListener {
	FacebookPhotoUploadListener(ShareFacebookActivity activity) {
		super(activity);
	}

	public void onComplete(String response, Object state) {
		try {
			ShareFacebookActivity.log("SampleUploadListener.onComplete: Response: "
							+ response.toString());

			JSONObject json = Util.parseJson(response);
			// Both keys must be in the JSON reply; a missing key throws, and the catch turns that
			// into the failure toast.
			final String picURL = json.getString("src");
			final String srcBig = json.getString("src_big");

			ShareFacebookActivity.log("Uploaded photos url = " + picURL);
			Bundle params = new Bundle();
			params.putString("access_token", activity.facebook.getAccessToken());
			ShareFacebookActivity.log("SampleUploadListener.onComplete.Content" + activity.content );
			// content was copied from the text field when send was pressed, before the screen
			// finished.
			params.putString("message", activity.content);
			params.putString("link", srcBig);
			params.putString("name", "FishingJoy2");
			activity.asyncRunner.request("me/feed", params, "POST",
					new FacebookPostListener(activity), null);
		} catch (Exception ex) {
			showFailureToast();
		}
	}
}
