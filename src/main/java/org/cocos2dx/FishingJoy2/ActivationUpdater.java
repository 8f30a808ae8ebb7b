/*
 * Sends an activation request when networking is allowed and available. It builds a query URL from
 * app and device fields plus a short signature, then hands the URL to an ActivationRequest thread.
 * That thread later accepts the reply only if its sign matches buildActivedSignature(), which
 * hashes the same fields with an added "status:1" entry.
 */
package org.cocos2dx.FishingJoy2;

import android.net.Uri;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class ActivationUpdater {
	/**
	 * Query parameters are appended straight onto this base, starting with "appid=".
	 */
	private static String activeUrl = "http://metrics.example/?p/ast/";

	private static String buildSignature()
	{
    	// The fields go into a fixed "key:value|" order, with the secret key last. Any change to
    	// the order, keys or separators changes the result.
    	String srcStr =	"appid:" + PlatformWrapper.getAppID()
    				    + "|appver:" + PlatformWrapper.getVersionName()
    					+ "|dt:" + PlatformWrapper.getDeviceName()
    					+ "|mac:" +  PlatformWrapper.getLocalMacAddress()
    					+ "|path:" + NativeWrapper.getChannalIDString() 
    					+ "|uid:" + PlatformWrapper.getUid()
    					+ "|" + PlatformWrapper.getSecretKey();
    	
    	// The signature is only the first 8 characters of the MD5 string.
    	String md5Str = PlatformWrapper.getMd5String(srcStr).substring(0, 8);
    	return md5Str;
    	
	}

	static String buildActivedSignature()
	{
		// Matches buildSignature() except for "|status:1" between path and uid. It is the value
		// the server is expected to echo when activation succeeds.
		String srcStr = "appid:" + PlatformWrapper.getAppID()
				+ "|appver:" + PlatformWrapper.getVersionName()
				+ "|dt:" + PlatformWrapper.getDeviceName()
				+ "|mac:" +  PlatformWrapper.getLocalMacAddress()
				+ "|path:" + NativeWrapper.getChannalIDString()
				+ "|status:" + "1"
				+ "|uid:" + PlatformWrapper.getUid()
				+ "|" + PlatformWrapper.getSecretKey();

		String md5Str = PlatformWrapper.getMd5String(srcStr).substring(0, 8);
		return md5Str;
	}
	
	public static void updateActivedFlag()
	{
		// If either check fails, nothing is sent and no thread starts.
		if ( NativeWrapper.nativeNetworkingEnabled() && PlatformWrapper.networkAvailable()) {
			String url = activeUrl;
			url +=  "appid=" + PlatformWrapper.getAppID();
			url += "&path=" + NativeWrapper.getChannalIDString();
			url += "&uid=" + Uri.encode(PlatformWrapper.getUid());
			url += "&mac=" + Uri.encode(PlatformWrapper.getLocalMacAddress());
			url += "&appver=" + Uri.encode(PlatformWrapper.getVersionName());
			url += "&dt=" + Uri.encode(PlatformWrapper.getDeviceName());
			url += "&imsi=" + Uri.encode(PlatformWrapper.getImsiNumber());
			url += "&sign=" + Uri.encode(buildSignature());
			//send request
			ActivationRequest request = new ActivationRequest(url);
			// Runs the request off the calling thread, so this method returns at once.
			request.start();
		} 
	}
}
