/*
 * Shows a waiting screen while an order's payment is checked, then the paid or failed state and
 * the way back to the calling app. onCreate copies the order from the launching intent into static
 * Property fields. It then starts two daemon timers: a one-second countdown shown in tv_times, and
 * a five-second poll that runs a ThreadQuery on a new worker thread. ThreadQuery leaves the
 * server's answer in Property and messages handlerQuery, which shows the result or a timeout text
 * on the main thread. The poll stops once PAYSTATUS_VALUE is "1" or "0"; the buttons cancel both
 * timers, pass a JSON result to MobileGameRechargeMain's static instance and close the screens.
 */
package com.brirolix.android.mobilegamerechargeresult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolix.android.mobilegamerechargemain.MobileGameRechargeMain;
import com.brirolix.android.mobilegamerechargetool.Property;
import com.brirolix.android.mobilegamerechargetool.RSAUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中，正在查询下单结果
 */
public class MobileRecharging extends BaseActivity implements View.OnClickListener{
	Bundle bunde;
    
    Intent intent;
    
    //手机支付相关
    String mobileIng;
    
    RelativeLayout back_btnid,newrecharge_btnid;
    
    LinearLayout explains_text_titles;
    
    Button gameback_btn, newrecharge_btn, gamebackfail_btn;
    
    TextView surplusmoney_text,cardid_text, rechargetime_edit;
    
    LinearLayout cardid_linear, surplusmoney_title;
    TextView tv_times;
    
    TextView gamename_text, transaction_text, explains_text, rechargemoney_text, gameaccount_text, selectoperator_text;
    
    LinearLayout success, ing, fail, explains_title, explains_text_title;
    
    String orderId, tradeDate, operator, explains, rechargemoney, selectoperator, gameAccount, gameName;
    
    /**
     * Set to this in onCreate before init runs, because every resource lookup in init goes through
     * it.
     */
    Context context;

	/**
	 * Builds the waiting screen: hides the result, failure, card and balance parts, copies the
	 * intent's order fields into Property, and fills the summary labels. context must already be
	 * set.
	 */
	public void init() {
		int ing_int = Property.getResourceId(context, "szf_mobilerechar_ing", "layout", context.getPackageName());
		RelativeLayout ing_view = (RelativeLayout) getLayoutInflater().inflate(ing_int, null);
		// The layout must be attached before the lookups below, or findViewById cannot find these
		// ids.
		baseLinear.addView(ing_view);
		
		cardid_linear = (LinearLayout) findViewById(Property.getResourceId(context,"cardid_linear","id",context.getPackageName()));
		cardid_linear.setVisibility(View.GONE);
		
		surplusmoney_title = (LinearLayout) findViewById(Property.getResourceId(context,"surplusmoney_title","id",context.getPackageName()));
		surplusmoney_title.setVisibility(View.GONE);
		surplusmoney_text = (TextView) findViewById(Property.getResourceId(context,"surplusmoney_text","id",context.getPackageName()));
		cardid_text = (TextView) findViewById(Property.getResourceId(context,"cardid_text","id",context.getPackageName()));
		explains_text_titles = (LinearLayout) findViewById(Property.getResourceId(context,"explains_text_titles","id",context.getPackageName()));
		explains_text_titles.setVisibility(View.VISIBLE);
		tv_times =(TextView) findViewById(Property.getResourceId(context,"tv_times","id",context.getPackageName()));
		
		gameback_btn = (Button) findViewById(Property.getResourceId(context,"gameback_btn","id",context.getPackageName()));
		gameback_btn.setVisibility(View.GONE);
		newrecharge_btn = (Button) findViewById(Property.getResourceId(context,"newrecharge_btn","id",context.getPackageName()));
		gamebackfail_btn = (Button) findViewById(Property.getResourceId(context,"gamebackfail_btn","id",context.getPackageName()));
		
		gamename_text = (TextView) findViewById(Property.getResourceId(context, "gamename_text", "id", context.getPackageName()));
		transaction_text = (TextView) findViewById(Property.getResourceId(context, "transaction_text", "id", context.getPackageName()));
		explains_text = (TextView) findViewById(Property.getResourceId(context, "explains_text", "id", context.getPackageName()));
		rechargemoney_text = (TextView) findViewById(Property.getResourceId(context, "rechargemoney_text", "id", context.getPackageName()));
		gameaccount_text = (TextView) findViewById(Property.getResourceId(context, "gameaccount_text", "id", context.getPackageName()));
		selectoperator_text = (TextView) findViewById(Property.getResourceId(context, "selectoperator_text", "id", context.getPackageName()));
		rechargetime_edit = (TextView) findViewById(Property.getResourceId(context, "rechargetime_text", "id", context.getPackageName()));
		
		ing = (LinearLayout) findViewById(Property.getResourceId(context, "ing", "id", context.getPackageName()));
		
		explains_text_title = (LinearLayout) findViewById(Property.getResourceId(context, "explains_text_title", "id", context.getPackageName()));
		explains_title = (LinearLayout) findViewById(Property.getResourceId(context, "explains_title", "id", context.getPackageName()));
		explains_title.setVisibility(View.GONE);

		
		fail = (LinearLayout) findViewById(Property.getResourceId(context, "fail", "id", context.getPackageName()));
		fail.setVisibility(View.GONE);
		success = (LinearLayout) findViewById(Property.getResourceId(context, "success", "id", context.getPackageName()));
		success.setVisibility(View.GONE);

		back_btnid = (RelativeLayout) findViewById(Property.getResourceId(context, "back_btnid", "id", context.getPackageName()));
		newrecharge_btnid = (RelativeLayout) findViewById(Property.getResourceId(context, "newrecharge_btnid", "id", context.getPackageName()));
		newrecharge_btnid.setVisibility(View.GONE);
		gameback_btn.setOnClickListener(this);
		newrecharge_btn.setOnClickListener(this);
		gamebackfail_btn.setOnClickListener(this);
		gamename_text.setOnClickListener(this);
		transaction_text.setOnClickListener(this);
		explains_text.setOnClickListener(this);
		rechargemoney_text.setOnClickListener(this);
		gameaccount_text.setOnClickListener(this);
		selectoperator_text.setOnClickListener(this);
		// The pattern has two spaces between date and time; the time shown is when the screen
		// opened, not a time from the server.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
	    String date = sdf.format(new Date(System.currentTimeMillis()));
	    rechargetime_edit.setText(date);
		intent = getIntent();
		bunde = intent.getExtras();
		// These static Property fields are shared with ThreadQuery, which sends MERID and ORDERID,
		// and with onClick, which returns them to the caller.
		Property.MERID=intent.getStringExtra("merID");
		Property.ORDERID=intent.getStringExtra("orderId");
		Property.CHARGEMONEY = intent.getStringExtra("payMoney");
		Property.GAMENAME = intent.getStringExtra("productName");
		Property.GAMEACCOUNT = intent.getStringExtra("gameAccount");
		Property.RETURNURL = intent.getStringExtra("returnUrl");
		Property.PRIVATEFIELD = intent.getStringExtra("privateField");
		Property.PRODUCTNAME = intent.getStringExtra("productName");
		Property.PAYMONEY = intent.getStringExtra("payMoney");
		rechargemoney = intent.getStringExtra("rechargemoney_text");
		selectoperator = intent.getStringExtra("selectoperator_edit");
		// payMoney is divided by 100 and printed with two decimals: "1050" becomes 10.5, then
		// "10.50". It must be a numeric string, because parseDouble throws on null or on text.
		Property.MONEYSTRINGS=String.valueOf(Double.parseDouble(Property.PAYMONEY)/100);
		Property.MONEYSTRINGS = new DecimalFormat("0.00").format(Double.valueOf(Property.MONEYSTRINGS));
		// Concatenating with "" shows the word null when an extra was absent, instead of throwing.
		gamename_text.setText(""+Property.GAMENAME);
		transaction_text.setText(""+Property.ORDERID);
		gameaccount_text.setText(""+Property.GAMEACCOUNT);
		rechargemoney_text.setText(""+ Property.MONEYSTRINGS);
		selectoperator_text.setText("" + selectoperator);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mobileIng = getApplication().getPackageName();
		init();
		// The label starts at recLen, 60, before the first countdown tick.
		tv_times.setText(""+recLens);
		tv_times.setText(""+recLen);
		// The countdown ticks every second starting at one second; the first query goes out only
		// at five seconds.
		startCountdown();
		startQueryPolling();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, call, star, volume and sym presses, so back does not leave
		// this screen while the order is checked. Other keys get the default handling.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_CALL:
			break;
		case KeyEvent.KEYCODE_STAR:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_SYM:
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Both are created with the activity on the main thread, so handlerQuery handles its messages
	 * there and may touch the views.
	 */
	ThreadQuery threadQuery = new ThreadQuery();
	HandlerQuery handlerQuery = new HandlerQuery();
	
	/**
	 * Asks the card server (Property.urlPathc) for the order's state; the request's fields are
	 * encrypted with the server's key as the entry request's are. The answer is kept in Property
	 * (RS and the status and result fields the result JSON carries) and handlerQuery is told:
	 * what 1 after an answer or none, what 2 when the answer cannot be read.
	 */
	class ThreadQuery implements Runnable {

		@Override
		public void run() {
			// Each value is passed through RSAUtil with Property.PUBLICKEY and placed into a
			// hand-built JSON string. The version sent is "3", the same value the buttons hand
			// back.
			String request = "{\"version\":\"" + RSAUtil.rsaGetPublicKey(Property.PUBLICKEY, "3")
					+ "\",\"merId\":\"" + RSAUtil.rsaGetPublicKey(Property.PUBLICKEY, Property.MERID)
					+ "\",\"orderId\":\"" + RSAUtil.rsaGetPublicKey(Property.PUBLICKEY, Property.ORDERID) + "\"}";
			String response = "";
			// what stays 1 on an IOException, so a dropped or timed-out connection reaches the
			// handler as an empty RS and shows the timeout text.
			int what = 1;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(Property.urlPathc).openConnection();
				// Connect and read may each wait up to 20 seconds, longer than the five-second
				// poll, so more than one query can be in flight.
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				// Property.sessionId is sent as the Cookie header.
				connection.setRequestProperty("Cookie", Property.sessionId);
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(request.getBytes());
				outputStream.close();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without their line breaks, which JSON parsing does not
					// need.
					response = response + line;
				}
				reader.close();
				// An empty body skips parsing and leaves the previous Property values in place.
				if (!response.equals("")) {
					JSONObject result = new JSONObject(response);
					// optString returns "" for a missing key, so an absent field overwrites the
					// previous value instead of throwing.
					Property.QUERYRESULT_VALUE = result.optString(Property.QUERYRESULT);
					Property.PAYSTATUS_VALUE = result.optString(Property.PAYSTATUS);
					Property.ERRCODE_ERR = result.optString(Property.ERRCODER);
					Property.PAYMONEY_ERR = result.optString("payMoney");
					Property.PRIVATEFIELD_ERR = result.optString("privateField");
					Property.MD5STRING_ERR = result.optString("md5String");
					Property.ENDTIME_ERR = result.optString("endTime");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				what = 2;
			}
			// RS is written even after a failure, so an empty answer replaces an earlier one.
			Property.RS = response;
			handlerQuery.sendEmptyMessage(what);
		}
		
	}

	/**
	 * Shows the order's state once the card server knows it: paid, with the way back to the game;
	 * or failed, with the way back and a new recharge.
	 */
	void showResult() {
		// Only PAYSTATUS_ONE and PAYSTATUS_THREE change the screen; any other status leaves the
		// waiting view showing.
		if (Property.PAYSTATUS_ONE.equals(Property.PAYSTATUS_VALUE)) {
			ing.setVisibility(View.GONE);
			success.setVisibility(View.VISIBLE);
			gameback_btn.setVisibility(View.VISIBLE);
			gamebackfail_btn.setVisibility(View.GONE);
		} else if (Property.PAYSTATUS_THREE.equals(Property.PAYSTATUS_VALUE)) {
			ing.setVisibility(View.GONE);
			fail.setVisibility(View.VISIBLE);
			newrecharge_btnid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * what 1 shows the timeout text only while Property.RS is null or empty, and the order's state
	 * otherwise. what 2 always shows the timeout text.
	 */
	class HandlerQuery extends Handler
	{
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				try {
					if(Property.RS == null || Property.RS.equals(""))
					{

						tv_times.setText("网络连接超时，正在重新连接...");
					}
					else
					{
						showResult();
					}
				} catch (Exception e) {
					tv_times.setText("网络连接超时，正在重新连接...");
					e.printStackTrace();
				}
				break;
			case 2:
				tv_times.setText("网络连接超时，正在重新连接...");
				break;
			}
		}
	}
	/**
	 * recLen drives the one-second countdown shown in tv_times; recLens counts poll ticks, one
	 * every five seconds.
	 */
	int recLen = 60;
	int recLens = 60;
	/**
	 * Both are replaced by daemon timers when the countdown and polling start, and the buttons
	 * cancel whichever timer is current.
	 */
	Timer timer=new Timer();
	Timer timer1=new Timer();

	/**
	 * 重新连接倒计时60秒
	 */
	public void startCountdown()
	{
		final Handler handler = new Handler() {            
			 public void handleMessage(Message msg) {   
			     switch (msg.what) {
			        	
			        case 1:   
			           // From 60 the label shows 59, 58 and so on down to 0, and at -1 it shows
			           // the timeout text. A status of "1" or "0", or a non-empty RS, restarts the
			           // count at 60. Otherwise the count keeps going negative, and each tick
			           // prints the number and then overwrites it with the timeout text.
			           recLen--;   
			           tv_times.setText(""+recLen);   
			        	if (recLen < 0) {   
			        		tv_times.setText("网络连接超时，正在重新连接...");
			        		if (Property.PAYSTATUS_VALUE.equals("1")||Property.PAYSTATUS_VALUE.equals("0")) {
			        			recLen=60;
							}else{
								if (Property.RS == null || Property.RS.equals(""))
									tv_times.setText("网络连接超时，正在重新连接...");
								else
								recLen=60;
							}
			        	} else if (recLen > 0) {
			        	  tv_times.setText(""+recLen);
			        	}
			           
			           break;    
			        }   
			     super.handleMessage(msg);

			}   
			}; 
			
			TimerTask task = new TimerTask() {    
				 public void run() {      
				          Message message = new Message();      
				        message.what = 1;      
				           handler.sendMessage(message);    
				}
		    };

			// TimerTask runs on the timer thread, so the task only posts a message. The handler
			// was built on the main thread in onCreate and updates the view there.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);//延时1000ms后执行，1000ms执行一次
	}

	/**
	 * 每5秒去查询一次查单结果接口
	 */
    public void startQueryPolling()
    {
    	 final Handler handler = new Handler() {            
			 public void handleMessage(Message msg) {   
			     switch (msg.what) {           

			        case 1:   
			           // recLens first drops to 59 at five seconds. A query starts on each tick
			           // while it stays above 0, so there are at most 59 queries over about 295
			           // seconds.
			           recLens--; 
			          
			        	// After the last query, a missing status with an empty RS resets the
			        	// visible countdown to 60; this timer itself keeps ticking.
			        	if (recLens < 0) {
			        		if (!Property.PAYSTATUS_VALUE.equals("1") && !Property.PAYSTATUS_VALUE.equals("0")
			        				&& (Property.RS == null || Property.RS.equals(""))) {
			        			recLen=60;
			        		}
			        		
			        	}  
			        	if (recLens > 0) {
			        		// A status of "1" or "0" stops only the polling timer; the countdown
			        		// timer keeps running.
			        		if (Property.PAYSTATUS_VALUE.equals("1")||Property.PAYSTATUS_VALUE.equals("0")) {
			        			 timer1.cancel();  
							}else{
							 // A fresh ThreadQuery runs on a new thread each tick, and an earlier
							 // query may still be running.
							 threadQuery = new ThreadQuery();
						     new Thread(threadQuery).start();
							}
			        	}
			           
			           break;    
			        }   
			     super.handleMessage(msg);

			}   
			}; 
			
			TimerTask task = new TimerTask() {    
				 public void run() {      
				          Message message = new Message();      
				        message.what = 1;      
				           handler.sendMessage(message);    
				}
		    };

		    // The first tick comes at five seconds, then one every five seconds.
		    timer1 = new Timer(true);
			timer1.schedule(task, 5000, 5000);//延时5000ms执行，5000ms执行一次
	}

	@Override
	public void onClick(View v) {
		// Sent back as responseMsg in both return-to-game branches.
		String continuestring = "订单已提交";
		if (v == newrecharge_btn) {
			// Stops both timers so no tick or query updates this screen after it closes. Clearing
			// the status keeps the next order from starting as finished.
			timer1.cancel();
			timer.cancel();
			Property.PAYSTATUS_VALUE = "";
			finish();
		} else if(v == gamebackfail_btn){
			timer1.cancel();
			timer.cancel();
			//返回商户网站
			Intent conIntent = new Intent();
			
			// The result mixes values from the launch intent (MERID, ORDERID) with what the last
			// query returned (payMoney, privateField, md5String, errcode, endTime, payResult).
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("responseMsg", continuestring);
				jsonObject.put("version", "3");
				jsonObject.put("merId", Property.MERID);
				jsonObject.put("payMoney", Property.PAYMONEY_ERR);// 支付金额
				jsonObject.put("orderId", Property.ORDERID);
				jsonObject.put("payResult", Property.PAYSTATUS_VALUE);// 支付结果
				jsonObject.put("privateField", Property.PRIVATEFIELD_ERR);
				jsonObject.put("payDetails", "");// 支付详情
				jsonObject.put("md5String", Property.MD5STRING_ERR);
				jsonObject.put("errcode", Property.ERRCODE_ERR);// 错误码
				jsonObject.put("endTime", Property.ENDTIME_ERR);	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			conIntent.putExtra("type", jsonObject.toString());	// 放入商户网站回调数组
			// The result is set on the entry activity, so the app that started it receives this
			// JSON under "type".
			MobileGameRechargeMain.mobileGameRechargeMain.setResult(RESULT_OK, conIntent);
			
			MobileGameRechargeMain.mobileGameRechargeMain.finish();
			if (MobileGameRechargeMain.mobileRechargeCardRcgActivity != null) {
				MobileGameRechargeMain.mobileRechargeCardRcgActivity.finish();// 关闭第二个界面
			}
			
			if (MobileGameRechargeMain.mobileGameRechargeMain != null) {
				MobileGameRechargeMain.mobileGameRechargeMain.finish();// 关闭入口界面
			}
			finish(); // 关闭支付界面
			// Cleared after finish() for the same reason as in the new-recharge branch.
			Property.PAYSTATUS_VALUE = "";
		}  else if(v == gameback_btn){
			// Reachable only after showResult has made this button visible for a paid order; the
			// steps match the failure branch above.
			timer1.cancel();
			timer.cancel();
			//返回商户网站
			Intent conIntent = new Intent();
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("responseMsg", continuestring);
				jsonObject.put("version", "3");
				jsonObject.put("merId", Property.MERID);
				jsonObject.put("payMoney", Property.PAYMONEY_ERR);// 支付金额
				jsonObject.put("orderId", Property.ORDERID);
				jsonObject.put("payResult", Property.PAYSTATUS_VALUE);// 支付结果
				jsonObject.put("privateField", Property.PRIVATEFIELD_ERR);
				jsonObject.put("payDetails", "");// 支付详情
				jsonObject.put("md5String", Property.MD5STRING_ERR);
				jsonObject.put("errcode", Property.ERRCODE_ERR);// 错误码
				jsonObject.put("endTime", Property.ENDTIME_ERR);	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			conIntent.putExtra("type", jsonObject.toString());	// 放入商户网站回调数组
			MobileGameRechargeMain.mobileGameRechargeMain.setResult(RESULT_OK, conIntent);
			
			MobileGameRechargeMain.mobileGameRechargeMain.finish();
			if (MobileGameRechargeMain.mobileRechargeCardRcgActivity != null) {
				MobileGameRechargeMain.mobileRechargeCardRcgActivity.finish();// 关闭第二个界面
			}
			
			if (MobileGameRechargeMain.mobileGameRechargeMain != null) {
				MobileGameRechargeMain.mobileGameRechargeMain.finish();// 关闭入口界面
			}
			finish(); // 关闭支付界面
			Property.PAYSTATUS_VALUE = "";
		} 
	}
}
