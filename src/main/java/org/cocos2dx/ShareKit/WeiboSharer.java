/*
 * Holds the Weibo session in static fields and drives sharing, login, and the friends and invite
 * requests. initialized builds weiboAuth and loads the stored token and uid; the login, request
 * and share paths read those fields, so it must run first. Sharing goes from shareItem to
 * WeiboShareItemTask on the UI handler, then to handleShareItem, which logs in first when no token
 * is held. Network requests are posted as tasks whose listeners report back to native code.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import java.util.Hashtable;
import java.util.Random;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboSharer extends SharerBase {
    
	/**
	 * Set only by initialized, and only when sharing is enabled; WeiboLoginTask uses it on both
	 * login paths.
	 */
	static WeiboAuth weiboAuth;
	/**
	 * Set by WeiboLoginTask on the SSO path; authorizeCallBack forwards activity results only
	 * while it is non-null.
	 */
	static SsoHandler ssoHandler;
	private static Hashtable pendingItems = null;

    public static final String SCOPE =
	    "email,"
	    + "direct_messages_read,"
	    + "direct_messages_write,"
	    + "friendships_groups_read,"
	    + "friendships_groups_write,"
	    + "statuses_to_me_read,"
	    + "follow_app_official_microblog,"
	    + "invitation_write";
	    
	//the current user's uid 
	public static long mUid = 0;
	/**
	 * A null value or an empty token makes handleShareItem log in before sharing; logOut sets it
	 * back to null.
	 */
	public static Oauth2AccessToken accessToken = null;

	
	private static void log(String message) {
	    PlatformWrapper.LogD("SHKSinaWeibo", message);
	}
    
	public static LoginListener  loginListener = null;

	public static void followOurOfficial() {
		try {
			// Both follows happen only when native code reports the share event as open.
			if (NativeWrapper.nativeShareEventOpened()) {
			    FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
			    friendshipsAPI.create(2758565493L,
			    	PlatformWrapper.getActivity().getResources().getString(R.string.app_name), null);
			    
			    // A non-numeric uid throws here and skips the second follow, after the first one
			    // has already been requested; a uid of 0 also skips it.
			    long uid = Long.parseLong(NativeWrapper.nativeGetAutoFollowUid());
			    if (uid != 0){
			    	friendshipsAPI.create(uid, 
			    	PlatformWrapper.getActivity().getResources().getString(R.string.influencer_id), null);
			    }
			}
		}  catch (Exception e) {
	        	e.printStackTrace();
		}
	}
	
    public static void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    	if (ssoHandler != null) {
            /**
             * 请在每个SSO登录的Activity的onActivityResult()方法中调用此方法
             * 该方法会把onActivityResult()的回调结果传递给SDK，以便SSO授权器能够正确的获取到授权结果。
             */
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}
    } 
    
    public static Hashtable getShareItem() {
    	return pendingItems;
    }
    
    protected static void handleShareItem(Hashtable item) {
    	log("handleShareItem");
    	if (PlatformWrapper.networkAvailable()) {
    		pendingItems = item;
	    	// pendingItems is set before either branch runs, so it is already in place when login
	    	// finishes and WeiboLoginAdapter calls share2weibo.
	    	if (accessToken == null || "".equals(accessToken.getToken()))
	    		WeiboSharer.login(new WeiboLoginAdapter());
	    	else
	    		share2weibo();
    	}
    }
    
    public static void initialized(Activity activity) {
       log("initialized");
       if (WeiboSharer.enabled()) {
        weiboAuth = new WeiboAuth(/*context*/PlatformWrapper.getActivity(),
        		/*appKey*/ "YOUR_WEIBO_APP_KEY", /*redirectUrl*/ "http://sharekit.example/2/",
        		/*scope*/ WeiboSharer.SCOPE);
        
        accessToken = WeiboTokenStore.readAccessToken(PlatformWrapper.getActivity());
	     try {
	    	 // A missing or non-numeric uid, or any exception while reading it, leaves mUid at 0,
	    	 // which requestFriendsInfo treats as no user.
	    	 mUid = Long.parseLong(accessToken.getUid());
	     } catch (Exception e) {
	    	 mUid = 0;
	     }
       }
	}
    
    public static boolean isAuthValid() {
    	return (accessToken != null && accessToken.isSessionValid());
    }
    
    public static void logOut() {
    	WeiboTokenStore.clear(PlatformWrapper.getActivity());
    	accessToken = null;
    	// With mUid at 0, requestFriendsInfo sends nothing until a new uid is loaded.
    	mUid = 0;
    }
    
    public static void login(LoginListener listener) {
    	// The listener is replaced even when no UI handler exists and no login is started.
    	loginListener = listener;
    	Handler mHandler = PlatformWrapper.getUIHandler();
    	if (mHandler != null) {
    		mHandler.post(new WeiboLoginTask());
    	}
    }
    
    public static void loginCancel() {
    	NativeWrapper.nativeMultiModeDidLoginCancel();
    }
    
    public static void requestMyUserInfo() {
    	if (PlatformWrapper.networkAvailable()) {
    		Handler mHandler = PlatformWrapper.getUIHandler();
    		if (mHandler != null) {
    			mHandler.post(new WeiboUserInfoTask());
    		}
    	}
    }
    
    public static void requestFriendsInfo() {
    	// Unlike requestMyUserInfo, this request also needs a nonzero mUid.
    	if (PlatformWrapper.networkAvailable() && 0 != mUid) {
    		Handler mHandler = PlatformWrapper.getUIHandler();
    		if (mHandler != null)
    			mHandler.post(new WeiboFriendsTask());
    	}
    }
    
    public static void requestInviteFriends(String inviteList, String rawContent, String rawUrl) {
    	if (PlatformWrapper.networkAvailable()) {
          	 String atList = "";
          	 try {
      	 		 JSONArray invitees = new JSONArray(inviteList);
      	 		 // Each invitee adds "@" plus its username with no separator, so usernames a and b
      	 		 // give "@a@b". Each invitee is also reported to native code as invited before any
      	 		 // upload happens.
      	 		 for(int i=0;i<invitees.length();i++)
      	 		 {
      	 			 JSONObject invitee = invitees.getJSONObject(i);
      	 			 atList += "@"+invitee.getString("username");
                     NativeWrapper.nativeMultiModeInviteSuccess(invitee.getString("userid"),invitee.getString("phoneid"));
      	 		 }
          	 } catch (Exception e) {
        		// A parse error stops the loop but keeps the earlier invitees in atList, and the
        		// post is still sent.
        		e.printStackTrace();
          	 }
          	 
      		 String content = rawContent + atList + rawUrl;

      		 //random pic for invite
      		 Random picRandom = new Random(System.currentTimeMillis());            			    	   
      		 // nextInt(12) yields 0 to 11, and %03d pads the number to three digits, so 7 becomes
      		 // pic_weibo_007.jpg.
      		 final String uploadUrlPic = String.format("http://pictures.example/invite/pic_weibo_%03d.jpg", picRandom.nextInt(12));
      		 
      		Handler mHandler = PlatformWrapper.getUIHandler();
    		if (mHandler != null) {
    		    mHandler.post(new WeiboUploadTask(content, uploadUrlPic));
    		}
    	 }
    }
    
    public static void share2weibo() {
        try {
            Intent intent = new Intent(PlatformWrapper.getActivity(), ShareWeiboActivity.class);  
            // A null accessToken throws here; the catch handles it and shows the failure toast.
            intent.putExtra(ShareWeiboActivity.EXTRA_ACCESS_TOKEN, WeiboSharer.accessToken.getToken());
            intent.putExtra(ShareWeiboActivity.EXTRA_EXPIRES_IN, WeiboSharer.accessToken.getExpiresTime());
            PlatformWrapper.getActivity().startActivity(intent);
        } catch (Exception e) {
        	shareFailedNotify();
        	e.printStackTrace();
        }
    }
   
    public static void shareSuccessNotify() {
    	PlatformWrapper.getUIHandler().post(new ShareSuccessToast());
    }
    
    public static void shareFailedNotify() {
     	PlatformWrapper.getUIHandler().post(new ShareFailedToast());	
    }

    public static void shareItem(Hashtable item) {
        log("shareItem:" + item.toString());
        if (enabled()) {
        	PlatformWrapper.getUIHandler().post(new WeiboShareItemTask(item));
        }  
    }
    
}
