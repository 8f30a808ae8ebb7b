/*
 * Handles the reply to the bilateral friends request made by WeiboFriendsTask. Each outcome
 * becomes a task posted through the cocos2dx GL surface view, and each task calls back into native
 * code. A success delivers a reduced friends list; parse failures, error replies and I/O failures
 * all go to the native timeout callback.
 */
package org.cocos2dx.ShareKit;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.PlatformWrapper;
import org.json.JSONArray;
import org.json.JSONObject;

class FriendsInfoListener implements RequestListener
{
     public void onComplete(String response)
     {
    	 // Stays empty if any step of the parsing throws, because it is assigned only after the
    	 // whole loop finishes; native code then receives an empty string on the success path.
    	 String friendsJson = "";
	  	 try {
		  	 //friends
		  	 JSONObject friendsObj = new JSONObject(response);
		  	 JSONArray users = friendsObj.getJSONArray("users");
		  	 
     		 JSONArray parsedFriends = new JSONArray();
   		     for(int i=0;i<users.length();i++)
   		     {
   		    	// Each user keeps only idstr, screen_name and profile_image_url, plus an empty
   		    	// phoneid, so three users give a JSON array of three such objects.
   		    	JSONObject friend = new JSONObject();
   		    	friend.put("idstr",users.getJSONObject(i).getString("idstr"));
   		    	friend.put("screen_name",users.getJSONObject(i).getString("screen_name"));
   		    	friend.put("profile_image_url",users.getJSONObject(i).getString("profile_image_url"));
   		    	friend.put("phoneid","");
   		    	parsedFriends.put(friend);
   		     }
   		     friendsJson = parsedFriends.toString();

	     } catch (Exception e)
	     {
	    	 e.printStackTrace();
	     }
   		
	  	 PlatformWrapper.getCocos2dxGLSurfaceView()
	  	      .post(new FriendsInfoSuccessTask(this, friendsJson));
	    
     }
     public void onComplete4binary(ByteArrayOutputStream responseOS){
     }
     /**
      * An error body, with or without error_code, is reported as timed out.
      */
     public void onError(WeiboException e){
    	 String rawError = e.getMessage();
	  	 try {
	  		new JSONObject(rawError);
	  	 } catch (Exception e1) {
	  		e1.printStackTrace();
	  		PlatformWrapper.getCocos2dxGLSurfaceView()
	  		   .post(new FriendsInfoParseFailTask(this, rawError));
	  		return;
	  	 }
	  	 
	  	 PlatformWrapper.getCocos2dxGLSurfaceView()
	  	   .post(new FriendsInfoRejectTask(this, rawError));

     }
     public void onIOException(IOException e){
    	 PlatformWrapper.getCocos2dxGLSurfaceView()
  	       .post(new FriendsInfoIoFailTask(this));
     }
}
