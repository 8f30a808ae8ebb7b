/*
 * Receives the result of the Facebook login that ShareFacebookActivity.onCreate starts when no
 * valid session is stored. On success it saves the session token and expiry into the activity's
 * preferences, so the next launch can reuse them. Cancel or either kind of error closes the share
 * screen, and errors also post a failure toast to the UI thread.
 */
package org.cocos2dx.ShareKit;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.cocos2dx.lib.PlatformWrapper;

final class FacebookLoginListener implements Facebook.DialogListener {
	final ShareFacebookActivity activity;

	FacebookLoginListener(ShareFacebookActivity activity) {
		this.activity = activity;
	}

	public void onCancel() {
		ShareFacebookActivity.log("User canceled Login");

		activity.finish();
	}

	public void onComplete(Bundle values) {
		ShareFacebookActivity.log("LoginDialog: onComplete");
		SharedPreferences.Editor editor = activity.prefs.edit();
		// These keys must match the ones onCreate reads back; a mismatch would make every launch
		// ask for login again.
		editor.putString("access_token", activity.facebook.getAccessToken());
		editor.putLong("access_expires", activity.facebook.getAccessExpires());
		// commit writes synchronously, so the session is on disk before this callback returns.
		editor.commit();
	}

	public void onError(DialogError facebookError) {
		PlatformWrapper.getActivity().runOnUiThread(
				new FacebookDialogLoginToast(this));

		activity.finish();
	}

	public void onFacebookError(FacebookError facebookError) {
		PlatformWrapper.getActivity().runOnUiThread(
				new FacebookErrorLoginToast(this));

		activity.finish();
	}
}
