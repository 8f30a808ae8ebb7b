package org.cocos2dx.cmmm;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * This runs on the GL surface view's queue and shows a short toast.
 */
class CMMMNetworkUnreachableToast implements Runnable {
	final CMMMAdapter adapter;
	public CMMMNetworkUnreachableToast(CMMMAdapter owner) {
		adapter = owner;
	}
	
	public void run() {
		// string resource id
		Toast.makeText(PlatformWrapper.getActivity(), 2131231154, Toast.LENGTH_SHORT).show();
	}
}
