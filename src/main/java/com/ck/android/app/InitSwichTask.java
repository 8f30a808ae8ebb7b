/*
 * Finishes SDK initialisation by fetching three switch settings and persisting them in the
 * CYLEDOR_SDK preferences. GetServerTimeTask runs it with the computed clock offset as its only
 * parameter. onPostExecute always sends exactly one message, INIT_SUCCESS or INIT_FAILED, to the
 * shared handler.
 */
package com.ck.android.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;

import com.ck.android.app.tools.Util;
import com.ck.wechat.app.ResultFlag;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSwichTask extends AsyncTask<String, Integer, String>
{
	final NetworkManager networkManager;

	public InitSwichTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@Override
	protected String doInBackground(String... params)
	{
		// params[0] must be a decimal long; anything else throws NumberFormatException in the
		// background thread before any request is made.
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "unit", "switchConfig", null,
				null, Long.valueOf(params[0]).longValue(), "2");
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Message msg = new Message();
		msg.what = ResultFlag.INIT_FAILED;
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (Util.checkResult(jsonObject))
			{
				Object data = jsonObject.get("data");
				JSONObject obj = new JSONObject(data.toString());
				// getString throws if any of the three keys is missing, which leaves the code at
				// INIT_FAILED and stores nothing.
				String general = obj.getString("general");
				String heartbeat = obj.getString("heartbeat");
				String storage = obj.getString("storage");
				SharedPreferences sharedPreferences = NetworkManager.mContext
						.getSharedPreferences("CYLEDOR_SDK", 0);
				// Only the preferences are updated here. NetworkManager.mGeneral and mHeartbeat
				// pick up these values only when a NetworkManager is next constructed.
				sharedPreferences.edit().putString("general", general).commit();
				sharedPreferences.edit().putString("heartbeat", heartbeat)
						.commit();
				sharedPreferences.edit().putString("storage", storage).commit();
				msg.what = ResultFlag.INIT_SUCCESS;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		finally
		{
			NetworkManager.mHandler.sendMessage(msg);
		}
	}
}
