/*
 * Backs a feedback form through static state shared by every caller: the dialog, the shown flag,
 * and the last submit time. Each method that reads a field looks it up on the static dialog, so
 * the dialog must already exist before checkContactFormat, getMessageLength, sendToServer or
 * updateLeftText runs. Work that touches the screen is posted as a runnable to the platform UI
 * handler. The upload runs on a separate FeedbackPostThread.
 */
package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.cocos2dx.lib.ByteEncoder;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class FeedbackDialog {
	static Dialog dialog = null;
	static boolean submitting = false;
	static boolean shown = false;
	static long lastSubmitTime = -1;
	private static Pattern emailPattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	private static Pattern phonePattern = Pattern.compile("(^(\\d{2,4}[-_\ufffd\ufffd\ufffd\ufffd]?)?\\d{3,8}([-_\ufffd\ufffd\ufffd\ufffd]?\\d{3,8})?([-_\ufffd\ufffd\ufffd\ufffd]?\\d{1,7})?$)|(^0?1[35]\\d{9}$)");
	private static Pattern digitsPattern = Pattern.compile("[0-9-]*");
	
	public static boolean checkContactFormat()
	{
		EditText tf = (EditText)dialog.findViewById(R.id.feedback_contact);
		String contact = tf.getText().toString().trim();
		if(emailPattern.matcher(contact).matches())
			return true;
		if(!digitsPattern.matcher(contact).matches())
			return false;
		if(phonePattern.matcher(contact).matches())
			return true;
			
		return false;
	}
	
	/**
	 * Passes when nothing has been submitted yet (-1), or when strictly more than 180000 ms (3
	 * minutes) have passed since the last submission. A gap of exactly 180000 ms is refused.
	 */
	public static boolean checkSubmitTime()
	{
		if(lastSubmitTime == -1)
			return true;		
		long curTime = getCurTime();
		if(curTime - lastSubmitTime > 3 * 60 * 1000)
			return true;
		return false;
	}
	
	public static void dialCustomerService()
	{
		try {
			// ACTION_DIAL only opens the dialer with the number filled in and places no call. Any
			// failure to start it is printed and swallowed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550000000"));
			PlatformWrapper.getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dialogWithMSG(int stringid)
	{
		Activity activity = PlatformWrapper.getActivity();
		String msg = activity.getResources().getString(stringid);
		Handler handler = PlatformWrapper.getUIHandler();
		// Resolves the string on the calling thread, but shows it on the UI thread.
		handler.post(new MessageDialogRunnable(msg));
	}	

	public static long getCurTime()
	{
		return System.currentTimeMillis();
	}
	
	public static int getMessageLength()
	{
		EditText et = (EditText)dialog.findViewById(R.id.feedback_message);
		String text = et.getText().toString();
		return text.length();
	}

	public static void resetUI()
	{
		Handler handler = PlatformWrapper.getUIHandler();
		handler.post(new FormResetRunnable());		
	}

	public static void sendToServer()
	{
		EditText contactET = (EditText)dialog.findViewById(R.id.feedback_contact);
		String contact = contactET.getText().toString();
		
		EditText et = (EditText)dialog.findViewById(R.id.feedback_message);
		String text = et.getText().toString();
		
		// The message is turned into bytes in the platform default charset and then run through
		// ByteEncoder. The contact is inserted exactly as typed.
		byte[] bytes = text.getBytes();
		text = ByteEncoder.encode(bytes);
		
		// The payload holds nine comma-joined fields in a fixed order: app id, channel, uid, MAC,
		// contact, "versionName-versionCode", device name, encoded message, and IMSI.
		String payload = PlatformWrapper.getAppID() +
				"," +
				NativeWrapper.getChannalIDString() +
				"," +
				PlatformWrapper.getUid() +
				"," +
				PlatformWrapper.getLocalMacAddress() +				
				"," + 
				contact +		
				"," +
				PlatformWrapper.getVersionName() + "-" + PlatformWrapper.getVersionCode() +
				"," +
				PlatformWrapper.getDeviceName() +
				"," +
				text +
				"," +
				PlatformWrapper.getImsiNumber();

		// Posting on a separate thread keeps the network call off the caller's thread.
		Thread t = new FeedbackPostThread(payload);
		t.start();
	}
	
    
	public static void show()
	{		
		// The flag is set before posting, so repeated calls made before the dialog appears post
		// the show task only once.
		if(!shown)
		{
			shown = true;
			Handler handler = PlatformWrapper.getUIHandler();
			handler.post(new ShowCodeDialogTask());	
		}
	}	
	
	public static void updateLeftText()
	{
		int msgLen = getMessageLength();
		Activity activity = PlatformWrapper.getActivity();
		// The remaining count is 140 minus the message length. For example, 25 characters shows
		// 115, and more than 140 characters gives a negative number.
		String leftCountText = String.format(activity.getResources().getString(R.string.input_message), 140 - msgLen);
		TextView tv = (TextView)dialog.findViewById(R.id.leftCountText);
		tv.setText(leftCountText);		
	}

}
