/*
 * Registers a new user account on the server and passes the reply to
 * NetworkManager.checkRegisterResult. doInBackground expects ten params in the fixed order user
 * name, password, platform, email, nickname, phone, from id, gender, age, avatar. The password is
 * sent as the output of Util.getMd5, and the post to user/register uses a null URL in place of
 * mUrl_To.
 */
package com.ck.android.app;

import android.os.AsyncTask;

import com.ck.android.app.tools.Util;

import java.util.HashMap;

class RegisterServerTask extends AsyncTask<String, Integer, String>
{
	final NetworkManager networkManager;

	RegisterServerTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	@Override
	protected String doInBackground(String... params)
	{
		HashMap map = new HashMap<String, String>();
		map.put("user_name", params[0]);
		map.put("password", Util.getMd5(params[1]));
		map.put("platform", params[2]);
		map.put("email", params[3]);
		map.put("nickname", params[4]);
		map.put("phone", params[5]);
		map.put("from_id", params[6]);
		map.put("gender", params[7]);
		map.put("age", params[8]);
		map.put("avatar", params[9]);
		map = NetworkManager.addData(map);
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "user", "register",
				InternetSend.get_JsonData(map), null,
				NetworkManager.mTimeDifference, NetworkManager.mGeneral);
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The static handler serves both the general-switch check and the final result message.
		networkManager.checkRegisterResult(result, NetworkManager.mHandler);
	}
}
