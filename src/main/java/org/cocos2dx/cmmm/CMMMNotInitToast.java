package org.cocos2dx.cmmm;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * This is the toast shown when a purchase is attempted before the SDK signals init finished.
 */
class CMMMNotInitToast implements Runnable {
	final CMMMAdapter adapter;
	public CMMMNotInitToast(CMMMAdapter owner) {
		adapter = owner;
	}
	
	public void run() {
		// string resource id
		Toast.makeText(PlatformWrapper.getActivity(), 2131230762, Toast.LENGTH_SHORT).show();
	}
}
