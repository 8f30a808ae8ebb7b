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
	    String payTitleText = PlatformWrapper.getActivity().getResources().getString(R.string.connection_error);;
	    Toast.makeText(PlatformWrapper.getActivity(), payTitleText, Toast.LENGTH_SHORT).show();
	}
}
