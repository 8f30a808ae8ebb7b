/*
 * Shows a short toast with the connection error text. WeixinAdapter.networkUnReachableNotify posts
 * it through the surface view so that the toast is created on the UI thread.
 */
package org.cocos2dx.weixin;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

class NetworkUnreachableToastRunnable implements Runnable {
    final WeixinAdapter adapter;
    NetworkUnreachableToastRunnable(WeixinAdapter adapter) {
        this.adapter = adapter;
    }
	public void run ()
	{
	    String message = PlatformWrapper.getActivity().getResources().getString(R.string.connection_error);
	    Toast.makeText(PlatformWrapper.getActivity(), message, Toast.LENGTH_SHORT).show();
	}
}
