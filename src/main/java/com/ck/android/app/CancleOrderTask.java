/*
 * Posts an Order/cancelOrder request for the id held in NetworkManager.mOrder_id, then sends
 * message code 90002 to the shared handler. The params passed to execute are ignored, so the id
 * and handler must be set first, as NetworkManager.cancleOrder does. Apart from
 * check_General_Switch, the reply body is not read.
 */
package com.ck.android.app;

import android.os.AsyncTask;
import android.os.Message;

import com.ck.android.app.tools.Util;

import java.util.HashMap;

class CancleOrderTask extends AsyncTask<String, Integer, String>
{

	@SuppressWarnings("rawtypes")
	@Override
	protected String doInBackground(String... params)
	{
		HashMap map = new HashMap<String, String>();
		map.put("order_id", NetworkManager.mOrder_id);
		map = NetworkManager.addData(map);
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "Order", "cancelOrder",
				InternetSend.get_JsonData(map),
				NetworkManager.mUrl_To, NetworkManager.mTimeDifference,
				NetworkManager.mGeneral);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Message msg = new Message();
		if (Util.check_General_Switch(result, msg, NetworkManager.mHandler))
		{
			return;
		}
		msg.what = 90002;
		// The message object is the caller's callback JSON when an order id was set, otherwise the
		// marker string no_order_id.
		if (NetworkManager.mOrder_id != null)
		{
			msg.obj = NetworkManager.mCallBackJson;
		}
		else
		{
			msg.obj = "no_order_id";
		}
		NetworkManager.mHandler.sendMessage(msg);
	}
}
