/*
 * Sends a fire-and-forget heartbeat for a logged-in user. params are user id, user name and login
 * time. The addData device fields are added, and the map goes out as a GET to user/heartbeat. The
 * response is discarded and no handler message is sent.
 */
package com.ck.android.app;

import android.os.AsyncTask;

import java.util.HashMap;

class HearBeatTask extends AsyncTask<String, Integer, String>
{
	final NetworkManager networkManager;

	HearBeatTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String doInBackground(String... params)
	{
		HashMap map = new HashMap<String, String>();
		map.put("user_id", params[0]);
		map.put("user_name", params[1]);
		map.put("login_time", params[2]);
		map = NetworkManager.addData(map);
		InternetSend.sendGet("user", "heartbeat", map);
		return null;
	}
}
