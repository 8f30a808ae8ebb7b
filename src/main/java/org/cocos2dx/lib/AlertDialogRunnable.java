/*
 * Builds and shows a non-cancelable AlertDialog on the thread that runs it, with the given title
 * and message, plus the app icon when an activity exists. Each button gets a DialogClickListener
 * holding this alert's serial and the button's index, so a click can be matched back to this
 * alert.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;

final class AlertDialogRunnable implements Runnable {
	final String buttonLabels[];
	final String title;
	final String message;
	final int serial;

	AlertDialogRunnable(String pTitle, String pMessage, String[] pButtonLabels, int pSerial) {
		this.title = pTitle;
		this.message = pMessage;
		this.buttonLabels = pButtonLabels;
		this.serial = pSerial;
	}

	public void run() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(PlatformWrapper.getActivity());
		Activity activity = PlatformWrapper.getActivity();
		if (activity != null) {
			dialog.setIcon(activity.getApplicationInfo().loadIcon(
					activity.getPackageManager()));
		}
		dialog.setTitle(this.title);
		dialog.setCancelable(false);
		dialog.setMessage(this.message);

		if (this.buttonLabels != null) {
			int count = this.buttonLabels.length;
			// Labels past the third are dropped; index 0 becomes the negative button, 1 the
			// positive and 2 the neutral.
			if (count > 3) {
				count = 3;
			}
			for (int i = 0; i < count; i++) {
				DialogClickListener alertEvent = new DialogClickListener(this.serial, i);
				String label = this.buttonLabels[i];
				switch (i) {
				case 0:
					dialog.setNegativeButton(label, alertEvent);
					break;
				case 1:
					dialog.setPositiveButton(label, alertEvent);
					break;
				case 2:
					dialog.setNeutralButton(label, alertEvent);
					break;
				}
			}
		}
		dialog.create().show();
	}
}
