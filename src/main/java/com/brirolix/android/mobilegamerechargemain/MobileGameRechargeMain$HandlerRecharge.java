package com.brirolix.android.mobilegamerechargemain;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brirolix.android.mobilegamerechargetool.Base64Utils;
import com.brirolix.android.mobilegamerechargetool.Property;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class MobileGameRechargeMain$HandlerRecharge extends Handler {
	final MobileGameRechargeMain activity;

	MobileGameRechargeMain$HandlerRecharge(MobileGameRechargeMain main) {
		this.activity = main;
	}

	@Override
	@SuppressLint({ "SimpleDateFormat" })
	public void handleMessage(Message message) {
		super.handleMessage(message);

		Property.RS = message.getData().getString("result");
		Property.dialog.dismiss();

		if ((Property.RS != null) && (!Property.RS.equals(""))) {
			try {
				JSONObject jsonObject = new JSONObject(Property.RS);

				Property.RETURNCODE_VALUE = jsonObject
						.getString("returnCode");

				Property.RETURNMSG_VALUE = jsonObject
						.getString("returnMsg");

				Property.PLUGINPUBLICKEY_VALUE = jsonObject
						.getString("pluginPublicKey");
				                                                            
				byte[] pluginpublickey = Base64Utils.decode(Property.PLUGINPUBLICKEY_VALUE);
				
				new String(pluginpublickey);
				
				if (Property.RETURNCODE_VALUE.equals("0000")) {
					this.activity.intents();
				}else {
					Toast.makeText(this.activity,
							Property.RETURNMSG_VALUE, Toast.LENGTH_LONG)
							.show();
					this.activity.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else {
			Toast.makeText(this.activity, "网络连接异常", Toast.LENGTH_LONG).show();
			this.activity.finish();
		}
	}
}
