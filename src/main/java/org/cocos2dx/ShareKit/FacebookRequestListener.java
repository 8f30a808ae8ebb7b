/*
 * Base listener for asynchronous Facebook requests. Each error callback (Facebook error, missing
 * file, IO, malformed URL) shows the shared failure toast, and all but the IO case log a tag
 * first. onComplete does nothing here, so subclasses supply the success handling.
 */
package org.cocos2dx.ShareKit;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.cocos2dx.lib.PlatformWrapper;

class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
	final ShareFacebookActivity activity;

	FacebookRequestListener(ShareFacebookActivity activity) {

		this.activity = activity;
	}

	/**
	 * Goes through runOnUiThread so that it can be called from the request's callback thread, and
	 * subclasses can reuse it for their own failures.
	 */
	protected void showFailureToast() {
		PlatformWrapper.getActivity().runOnUiThread(		
				new FacebookPostFailedToast(this));
	}

	public void onComplete(String s, Object o) {
	}

	public void onFacebookError(FacebookError facebookError, Object state) {
		ShareFacebookActivity.log("onFacebookError");
		showFailureToast();
	}

	public void onFileNotFoundException(FileNotFoundException ex, Object obj) {
		ShareFacebookActivity.log("onFileNotFoundException");
		showFailureToast();
	}

	/**
	 * Unlike the other error callbacks, IO failures are not logged before the toast.
	 */
	public void onIOException(IOException ex, Object state) {
		showFailureToast();
	}

	public void onMalformedURLException(MalformedURLException e, Object obj) {
		ShareFacebookActivity.log("onMalformedURLException");
		showFailureToast();
	}
}
