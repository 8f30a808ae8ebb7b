/*
 * Closes the shared progress dialog if one exists and clears the field so the next show starts
 * fresh.
 */
package org.cocos2dx.lib;

final class CloseProgressTask implements Runnable {
	public void run() {
		if(ProgressViewWrapper.progressDialog != null)
		{
			ProgressViewWrapper.progressDialog.cancel();
			ProgressViewWrapper.progressDialog.dismiss();
			ProgressViewWrapper.progressDialog = null;
		}
	}
}
