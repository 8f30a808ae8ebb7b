/*
 * Handles the reply to the user-info request made by WeiboUserInfoTask and posts the outcome
 * through the cocos2dx GL surface view. A success passes the response on unchanged. An error is
 * sorted by its JSON into parse failure, rejection or error. All three hand the raw message to the
 * same native user-info callback.
 */
package org.cocos2dx.ShareKit;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.PlatformWrapper;
import org.json.JSONObject;

class MyInfoListener implements RequestListener
{     
     private static void log(String message) {
         PlatformWrapper.LogD("userInfoListener", message);
     }
	
     public void onComplete(String response)
     {
	  	 PlatformWrapper.getCocos2dxGLSurfaceView()
	  	        .post(new MyInfoSuccessTask(this, response));
     }
     public void onComplete4binary(ByteArrayOutputStream responseOS){
     }
     public void onError(WeiboException e){
    	 String rawError = e.getMessage();
	  	 boolean rejected = false;
	  	 try {
	  		JSONObject errObj = new JSONObject(rawError);
	  		// isNull is true when error_code is absent or JSON null, so a body such as
	  		// {"error":"x"} counts as rejected, while a body with an error_code goes to
	  		// MyInfoErrorTask.
	  		if(errObj.isNull("error_code")){
	  			rejected = true;
	  		} 
	  	 } catch (Exception e1) {
	  		e1.printStackTrace();
	  		PlatformWrapper.getCocos2dxGLSurfaceView()
	  		  .post(new MyInfoParseFailTask(this, rawError));
	  		return;
	  	 }
	  	 
	  	 if (rejected) {
		  	 PlatformWrapper.getCocos2dxGLSurfaceView()
		  	        .post(new MyInfoRejectTask(this, rawError));
	  	 } else {
		  	 PlatformWrapper.getCocos2dxGLSurfaceView()
		  	        .post(new MyInfoErrorTask(this, rawError));
	  	 }
     }
     public void onIOException(IOException e){
    	 log("onIOException");
    	 PlatformWrapper.getCocos2dxGLSurfaceView()
    	   .post(new MyInfoIoFailTask(this));
     }
}
