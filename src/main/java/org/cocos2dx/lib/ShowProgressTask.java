/*
 * Replaces any open progress dialog with a new, non-cancelable "Loading..." dialog on the current
 * activity. Closing the old one first keeps only one dialog referenced, so a later
 * CloseProgressTask dismisses the newest one.
 */
package org.cocos2dx.lib;

import android.app.ProgressDialog;

final class ShowProgressTask implements Runnable {
	public void run() {
		if(ProgressViewWrapper.progressDialog != null)
		{
			ProgressViewWrapper.progressDialog.cancel();
			ProgressViewWrapper.progressDialog.dismiss();
			ProgressViewWrapper.progressDialog = null;
		}
		
		ProgressViewWrapper.progressDialog = new ProgressDialog(PlatformWrapper.getActivity());
		ProgressViewWrapper.progressDialog.setCancelable(false);
		ProgressViewWrapper.progressDialog.setMessage("Loading...");
		ProgressViewWrapper.progressDialog.show();
	}
}
