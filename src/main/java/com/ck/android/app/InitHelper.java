package com.ck.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.ck.android.app.tools.Util;

/**
 * InitHelper,for initial plug-ins.
 * 
 */
public class InitHelper {

	public SharedPreferences mSharedPreferences;
	Context mContext;
	private NetworkManager nMan;

	public InitHelper(Context mContext) {
		this.nMan = new NetworkManager(mContext);
		this.mContext = mContext;
	}

	public static InitResultListener mlistener = null;

	public void initSDK(String App_Key, String Secret_Key,
						InitResultListener listener) {
		mlistener = listener;
		if (Util.CheckNetworkEnable(mContext, PayHelper.MainSDKHandler)) {
			// First save app_key, secret_key.
			mSharedPreferences = mContext.getSharedPreferences("CYLEDOR_SDK",
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString("app_key", App_Key).commit();
			mSharedPreferences.edit().putString("secret_key", Secret_Key)
					.commit();
			InternetSend.mSecret_key = Secret_Key;

			mlistener.InitSuccess();
		}

	}


}
