package org.cocos2dx.alipay;

import com.ck.android.app.InitResultListener;
import com.ck.wechat.app.InitHelper;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PlatformWrapper;

/**
 * Alipay through the pay platform. NativeWrapper.isSupportedAlipay reports NetINIT, which stays
 * false until the pay platform has been set up for it with the game's keys.
 */
public class AlipayAdapter implements InitResultListener {
	public static boolean NetINIT = false;

	public static void initialized() {
		if (PaymentWrapper.enabled() && NativeWrapper.nativeSupportAlipay()) {
			// Both switches must be on; otherwise init never runs and NetINIT stays false.
			new InitHelper(PlatformWrapper.getActivity()).initSDK(NativeWrapper.nativeGetJalvatiaID(),
					NativeWrapper.nativeGetSerectKey(), new AlipayAdapter());
		}
	}

	public void InitSuccess() {
		NetINIT = true;
	}

	public void InitFail() {
		// A later failure clears an earlier success.
		NetINIT = false;
	}
}
