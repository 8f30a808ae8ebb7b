/*
 * Logs an alert request and posts an AlertDialogRunnable to the UI handler; if initialized() has
 * not yet created the handler, the alert is silently dropped.
 */
package org.cocos2dx.lib;

import android.os.Handler;

public class AlertViewWrapper
{
	static void logAlert(String pMessage)
	{
		PlatformWrapper.LogD("AlertViewWrapper", pMessage);
	}
  
	public static void showAlertView(int pSerial, String pTitle, String pMessage, String[] pButtonLabels)
	{
		Handler handler = PlatformWrapper.getUIHandler();
		logAlert("showAlertView(serial: " + pSerial + ", title: " + pTitle + ", message: " + pMessage + ")");
		if (handler != null) {
			handler.post(new AlertDialogRunnable(pTitle, pMessage, pButtonLabels, pSerial));
		}
	}
}
