/*
 * Runnable that shows a short toast with the network connection message on the activity when it is
 * run.
 */
package org.cocos2dx.egame;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.R;

class EgameNetworkUnreachableToast implements Runnable {
	final EgamePayAdapter adapter;
	public EgameNetworkUnreachableToast(EgamePayAdapter owner) {
		adapter = owner;
	}
	
	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(), R.string.network_connection_message, Toast.LENGTH_SHORT).show();
	}
}
