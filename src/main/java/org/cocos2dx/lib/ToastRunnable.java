/*
 * Shows a toast with the stored text and duration, using the activity that PlatformWrapper holds
 * as its context.
 */
package org.cocos2dx.lib;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	final String text;
	final int duration;

	ToastRunnable(String text, int duration)
	{
		this.text = text;
		this.duration = duration;
	}

	public void run()
	{
		Toast.makeText(PlatformWrapper.activity, this.text, this.duration).show();
	}
}
