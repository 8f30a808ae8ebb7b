package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Share failure toast (Weibo, Tencent Weibo and WeChat); it must run on the UI thread.
 */
final class ShareFailedToast implements Runnable {
	@Override
	public void run() {
		// Posted from share callbacks on any thread; a Toast has to be shown from the UI thread.
		Toast.makeText(PlatformWrapper.getActivity(),
				R.string.share_failed_toast, Toast.LENGTH_SHORT).show();
	}
}
