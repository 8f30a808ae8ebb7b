/*
 * Runnable that shows a short toast with the network connection message on the activity.
 * CMMMAdapter.networkUnReachableNotify posts it to the GL view.
 */
package org.cocos2dx.cmmm;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.R;

class CMMMNetworkUnreachableToast implements Runnable {
	final CMMMAdapter adapter;
	public CMMMNetworkUnreachableToast(CMMMAdapter owner) {
		adapter = owner;
	}
	
	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(), R.string.network_connection_message, Toast.LENGTH_SHORT).show();
	}
}
