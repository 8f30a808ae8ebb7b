package com.ck.android.app;

/**
 * Told once whether InitHelper.initSDK could keep the keys.
 */
public interface InitResultListener {
	void InitSuccess();

	void InitFail();
}
