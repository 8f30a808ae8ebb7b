/*
 * Fetches the list of storage entries under a key and hands it to the shared handler.
 * doInBackground uses only params[0] as the key, adds the login token and the addData device
 * fields, and posts to storage/getList. onPostExecute sends GET_DATALIST_SUCCESS or
 * GET_DATALIST_FAILED with the reply's data field.
 */
package com.ck.android.app;

import android.os.AsyncTask;
import android.os.Message;

import com.ck.android.app.tools.Util;
import com.ck.wechat.app.ResultFlag;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataListTask extends AsyncTask<String, Integer, String>
{
	final NetworkManager networkManager;

	public GetDataListTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String doInBackground(String... params)
	{
		HashMap map = new HashMap<String, String>();
		map.put("key", params[0]);
		map.put("login_token", networkManager.mLogin_Token);
		map = NetworkManager.addData(map);
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "storage", "getList",
				InternetSend.get_JsonData(map),
				NetworkManager.mUrl_To, NetworkManager.mTimeDifference,
				NetworkManager.mGeneral);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Message msg = new Message();
		// A true result returns at once, and this task sends no message of its own.
		if (Util.check_General_Switch(result, msg, NetworkManager.mHandler))
		{
			return;
		}
		msg.what = ResultFlag.GET_DATALIST_FAILED;
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (Util.checkResult(jsonObject))
			{
				msg.what = ResultFlag.GET_DATALIST_SUCCESS;
			}
			// getString hands the data field over as a String whether the server sent an object,
			// an array or text; a missing field throws, and obj stays null.
			msg.obj = jsonObject.getString("data");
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
