/*
 * Asks the server for a record page URL for the logged-in user and hands it to the shared handler.
 * NetworkManager.getRecordUrl passes the login token as the only param. Unlike most tasks, the
 * request to Order/record carries no addData device fields.
 */
package com.ck.android.app;

import android.os.AsyncTask;
import android.os.Message;

import com.ck.android.app.tools.Util;
import com.ck.wechat.app.ResultFlag;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordTask extends AsyncTask<String, Integer, String>
{
	final NetworkManager networkManager;

	public RecordTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String doInBackground(String... params)
	{
		HashMap map = new HashMap<String, String>();
		map.put("login_token", params[0]);
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "Order", "record",
				InternetSend.get_JsonData(map),
				NetworkManager.mUrl_To, NetworkManager.mTimeDifference,
				NetworkManager.mGeneral);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Message msg = new Message();
		// When check_General_Switch returns true, this task sends nothing further.
		if (Util.check_General_Switch(result, msg, NetworkManager.mHandler))
		{
			return;
		}
		msg.what = ResultFlag.GET_RECORDURL_FAILED;
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			// On success the data field is parsed as a nested object and only its url value is
			// sent. On failure the raw data value is sent, and a parse error sends
			// GET_RECORDURL_FAILED with a null obj.
			if (Util.checkResult(jsonObject))
			{
				msg.what = ResultFlag.GET_RECORDURL_SUCCESS;
				JSONObject jData = new JSONObject(jsonObject.get("data")
						.toString());
				msg.obj = jData.get("url");
			}
			else
			{
				msg.obj = jsonObject.get("data");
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
