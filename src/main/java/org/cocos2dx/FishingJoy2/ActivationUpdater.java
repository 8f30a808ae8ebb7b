package org.cocos2dx.FishingJoy2;

import android.net.Uri;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.bk;

public class ActivationUpdater {
	private static String activeUrl = "http://metrics.example/?p/ast/";

	private static String buildSignature()
	{
    	String srcStr =	"appid:" + bk.getAppID()
    				    + "|appver:" + bk.getVersionName()
    					+ "|dt:" + bk.getDeviceName()
    					+ "|mac:" +  bk.getLocalMacAddress()
    					+ "|path:" + NativeWrapper.getChannalIDString() 
    					+ "|uid:" + bk.getUid()
    					+ "|" + bk.getSecretKey();
    	
    	String md5Str = bk.getMd5String(srcStr).substring(0, 8);
    	return md5Str;
    	
	}

	static String buildActivedSignature()
	{
		String srcStr = "appid:" + bk.getAppID()
				+ "|appver:" + bk.getVersionName()
				+ "|dt:" + bk.getDeviceName()
				+ "|mac:" +  bk.getLocalMacAddress()
				+ "|path:" + NativeWrapper.getChannalIDString()
				+ "|status:" + "1"
				+ "|uid:" + bk.getUid()
				+ "|" + bk.getSecretKey();

		String md5Str = bk.getMd5String(srcStr).substring(0, 8);
		return md5Str;
	}
	
	public static void updateActivedFlag()
	{
		if ( NativeWrapper.nativeNetworkingEnabled() && bk.networkAvailable()) {
			String url = activeUrl;
			url +=  "appid=" + bk.getAppID();
			url += "&path=" + NativeWrapper.getChannalIDString();
			url += "&uid=" + Uri.encode(bk.getUid());
			url += "&mac=" + Uri.encode(bk.getLocalMacAddress());
			url += "&appver=" + Uri.encode(bk.getVersionName());
			url += "&dt=" + Uri.encode(bk.getDeviceName());
			url += "&imsi=" + Uri.encode(bk.getImsiNumber());
			url += "&sign=" + Uri.encode(buildSignature());
			//send request
			ActivationRequest request = new ActivationRequest(url);
			request.start();
		} 
	}
}
