/*
 * Shows a short toast with the network connection message. UnicomAdapter.networkUnReachableNotify
 * posts it through the surface view so that the toast is created on the UI thread.
 */
package org.cocos2dx.unicom;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

class NetworkUnreachableToastRunnable implements Runnable {
    final UnicomAdapter adapter;
    NetworkUnreachableToastRunnable(UnicomAdapter adapter) {
        this.adapter = adapter;
    }
	public void run ()
	{
		Toast.makeText(PlatformWrapper.getActivity(), R.string.network_connection_message, Toast.LENGTH_SHORT).show();
	}
}
