package com.ck.wechat.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ck.android.app.InitResultListener;
import com.ck.android.app.InternetSend;
import com.ck.android.app.NetworkManager;
import com.ck.android.app.tools.Util;

/**
 * InitHelper,for initial plug-ins.
 * 
 */
public class InitHelper {

	public SharedPreferences mSharedPreferences;
	Context mContext;
	private NetworkManager nMan;
	private static InitHelper instance = null;

	public InitHelper(Context mContext) {
		this.nMan = new NetworkManager(mContext);
		this.mContext = mContext;
	}

	private InitHelper() {
	}

	/**
	 * The helper the game shares; its context comes with initSDK(Context, ...).
	 */
	public static InitHelper getInstance() {
		if (instance == null) {
			// An instance made here has no context or NetworkManager until initSDK(Context,
			// String, String) sets them.
			instance = new InitHelper();
		}
		return instance;
	}

	/**
	 * WeChat pay goes through the WeChat app, so the device supports it when
	 * that app is installed.
	 */
	public boolean isSupportWechat(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The game's form: keeps the keys as the listener form does, with no
	 * listener to tell.
	 */
	public void initSDK(Context context, String App_Key, String Secret_Key) {
		// Set before delegating, since the three-argument form reads mContext for the network
		// check and the preferences.
		this.nMan = new NetworkManager(context);
		this.mContext = context;
		initSDK(App_Key, Secret_Key, null);
	}

	public static InitResultListener mlistener = null;

	public void initSDK(String App_Key, String Secret_Key,
						InitResultListener listener) {
		// Static, so the latest listener given to any helper replaces the earlier one; null means
		// no one is told.
		mlistener = listener;
		if (Util.CheckNetworkEnable(mContext, PayHelper.MainSDKHandler)) {
			// First save app_key, secret_key.
			mSharedPreferences = mContext.getSharedPreferences("CYLEDOR_SDK",
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString("app_key", App_Key).commit();
			mSharedPreferences.edit().putString("secret_key", Secret_Key)
					.commit();
			// InternetSend keeps the secret key as well as the preferences.
			InternetSend.mSecret_key = Secret_Key;

			if (mlistener != null) {
				mlistener.InitSuccess();
			}
		} else if (mlistener != null) {
			// Without network nothing is saved, and keys stored by an earlier call stay in the
			// preferences.
			mlistener.InitFail();
		}

	}


}
