/*
 * Posts a logout for the owning manager's login token, along with the addData device fields, to
 * user/logout. NetworkManager.checkLogoutResult then interprets the reply. The handler used is the
 * static one set by LogoutServer.
 */
package com.ck.android.app;

import android.os.AsyncTask;

import java.util.HashMap;

class LogoutServerTask extends AsyncTask<String, Integer, String>
{
	final NetworkManager networkManager;

	LogoutServerTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String doInBackground(String... params)
	{
		HashMap map = new HashMap<String, String>();
		map.put("login_token", networkManager.mLogin_Token);
		map = NetworkManager.addData(map);
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "user", "logout",
				InternetSend.get_JsonData(map), NetworkManager.mUrl_To,
				NetworkManager.mTimeDifference, NetworkManager.mGeneral);
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Parsing, timer cancellation and the result message all happen in checkLogoutResult.
		networkManager.checkLogoutResult(result, NetworkManager.mHandler);
	}
}
