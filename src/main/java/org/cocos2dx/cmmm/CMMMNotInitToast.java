/*
 * Runnable that shows a short toast with the not-initialized message. CMMMAdapter.addPayment posts
 * it when an order arrives before SDK init.
 */
package org.cocos2dx.cmmm;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.R;

class CMMMNotInitToast implements Runnable {
	final CMMMAdapter adapter;
	public CMMMNotInitToast(CMMMAdapter owner) {
		adapter = owner;
	}
	
	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(), R.string.cmmm_not_init, Toast.LENGTH_SHORT).show();
	}
}
