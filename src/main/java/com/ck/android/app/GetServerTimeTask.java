/*
 * Begins SDK initialisation by measuring the offset between the server clock and the device clock,
 * then hands that offset to InitSwichTask. NetworkManager.getServerTime sets the static keys and
 * handler before executing. doInBackground persists the app and secret keys and posts
 * unit/serverTime with no URL, a zero offset and general setting "2". Success produces no message
 * here; the init result comes from the chained task.
 */
package com.ck.android.app;

import android.os.AsyncTask;
import android.os.Message;

import com.ck.android.app.tools.Util;
import com.ck.wechat.app.ResultFlag;

import org.json.JSONObject;

public class GetServerTimeTask extends AsyncTask<String, Integer, String>
{
	final NetworkManager networkManager;

	public GetServerTimeTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@SuppressWarnings("unused")
	@Override
	protected String doInBackground(String... params)
	{
		// Each key is written and committed in its own editor, so both are on disk before the
		// request is sent.
		networkManager.mSharedPreferences.edit().putString("app_key", params[0])
				.commit();
		networkManager.mSharedPreferences.edit()
				.putString("secret_key", params[1]).commit();
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "unit", "serverTime", null, null,
				0, "2");
	}

	@Override
	protected void onPostExecute(String result)
	{
		Message msg = new Message();
		msg.what = ResultFlag.INIT_FAILED;
		String data;
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (Util.checkResult(jsonObject))
			{
				data = jsonObject.get("data").toString();
				// Both clocks are compared in seconds: if the server reports 1700 and the device
				// reads 1650, the stored offset is 50. A server value that is not a long throws,
				// and the catch sends INIT_FAILED.
				long time = System.currentTimeMillis() / 1000;
				long dataTime = Long.parseLong(data);
				Long timeDifference = dataTime - time;
				NetworkManager.mContext
						.getSharedPreferences("CYLEDOR_SDK", 0)
						.edit()
						.putLong("timeDifference",
								timeDifference.longValue()).commit();
				// The offset is passed as a string parameter, because InitSwichTask parses it back
				// into a long for its own request.
				InitSwichTask initSwichTask = new InitSwichTask(networkManager);
				initSwichTask
						.execute(new String[]
						{ String.valueOf(timeDifference) });
			}
			else
			{
				NetworkManager.mHandler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			// Any exception, including a JSON or number format error, ends initialisation with
			// INIT_FAILED.
			NetworkManager.mHandler.sendMessage(msg);
		}
	}
}
