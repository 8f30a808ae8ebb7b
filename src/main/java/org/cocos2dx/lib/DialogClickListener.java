/*
 * Relays a cancel or button click from an alert dialog to the GL view's thread. Each callback logs
 * the serial and the button index, then posts a task built from this listener onto the GL surface
 * view.
 */
package org.cocos2dx.lib;

import android.content.DialogInterface;


class DialogClickListener implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	int serial;
	int buttonIndex;

	public DialogClickListener(int serial, int index) {
		this.serial = serial;
		this.buttonIndex = index;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AlertViewWrapper.logAlert("onCancel:" + buttonIndex + " of serial:"
				+ serial);
		Cocos2dxGLSurfaceView glView = PlatformWrapper
				.getCocos2dxGLSurfaceView();
		if (null != glView) {
			glView.post(new ButtonClickRunnable(this));
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertViewWrapper.logAlert("onClick:" + buttonIndex + " of serial:"
				+ serial);
		Cocos2dxGLSurfaceView glView = PlatformWrapper
				.getCocos2dxGLSurfaceView();
		if (null != glView) {
			// The which argument is ignored, because the button index fixed at construction
			// travels with this listener. With no GL view, the event is only logged.
			glView.post(new ClickTask(this));
		}
	}
}
