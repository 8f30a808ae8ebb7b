/*
 * Checks the server's reply to an activation request on its own thread. The game is marked
 * activated only when the reply says "ok", data.status is 1, and data.sign matches
 * ActivationUpdater.buildActivedSignature().
 */
package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.NativeWrapper;
import org.json.JSONObject;

final class ActivationRequest extends Thread {
	final String url;
	ActivationRequest(String url)
	{
		this.url = url;
	}
	public void run()
	{
		try{
			String retStr = org.cocos2dx.lib.HttpUtils.getZlib(url);
			if (retStr != null) {
				// parse the result
				JSONObject data = new JSONObject(retStr);
				if ( data.getString("status").compareToIgnoreCase("ok") == 0 ) {
					int status = 0;
					JSONObject resultObj = data.getJSONObject("data");
					status = resultObj.getInt("status");
					if ( 1 == status ) {
						//check the sign
						String sign = resultObj.getString("sign");
						if ( sign.equals(ActivationUpdater.buildActivedSignature()) ) {
							NativeWrapper.nativeSetGameActived(true);
						}
					}
				
				}
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
