package org.cocos2dx.weixin;

import android.widget.Toast;

import org.cocos2dx.lib.bk;

class NetworkUnreachableToastRunnable implements Runnable {
    final WeixinAdapter adapter;
    NetworkUnreachableToastRunnable(WeixinAdapter adapter) {
        this.adapter = adapter;
    }
	public void run ()
	{
	    String payTitleText = bk.getActivity().getResources().getString(R.string.connection_error);;
	    Toast.makeText(bk.getActivity(), payTitleText, Toast.LENGTH_SHORT).show();
	}
}
