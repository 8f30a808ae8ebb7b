package org.cocos2dx.egame;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * This shows the same string resource as the CMMM network toast.
 */
class EgameNetworkUnreachableToast implements Runnable {
	final EgamePayAdapter adapter;
	public EgameNetworkUnreachableToast(EgamePayAdapter owner) {
		adapter = owner;
	}
	
	public void run() {
		// string resource id
		Toast.makeText(PlatformWrapper.getActivity(), 2131231154, Toast.LENGTH_SHORT).show();
	}
}
