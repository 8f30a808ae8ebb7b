/*
 * Posts a status with text and a picture URL through StatusesAPI.uploadUrlText, using the stored
 * token with null location and annotations; WeiboUploadListener receives the result.
 */
package org.cocos2dx.ShareKit;

import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

final class WeiboUploadTask implements Runnable {
	 private final String statusText;
	 private final String imageUrl;
	 WeiboUploadTask(String content, String pic) {
		this.statusText = content;
		this.imageUrl = pic;
	 }
     public void run() {
	   	new StatusesAPI(WeiboSharer.accessToken).uploadUrlText(statusText, imageUrl,
	   			 /*lat*/null, /*long*/null, /*annotations*/ null,new WeiboUploadListener()); 
     }
}
