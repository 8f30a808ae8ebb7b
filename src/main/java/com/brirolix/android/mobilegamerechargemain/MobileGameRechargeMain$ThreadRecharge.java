package com.brirolix.android.mobilegamerechargemain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;

import com.brirolix.android.mobilegamerechargetool.Property;
import com.brirolix.android.mobilegamerechargetool.Property;
import com.brirolix.android.mobilegamerechargetool.RSAUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

class MobileGameRechargeMain$ThreadRecharge implements Runnable {
	final MobileGameRechargeMain activity;

	MobileGameRechargeMain$ThreadRecharge(MobileGameRechargeMain main) {
		this.activity = main;
	}

	@Override
	@SuppressLint({ "HandlerLeak" })
	public void run() {
		// 公钥加密
		String merId = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.MERID);
		String orderId = RSAUtil
				.rsaGetPublicKey(Property.PUBLICKEY, Property.ORDERID);

		String payMoney = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.CHARGEMONEY);
		String gameName = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.GAMENAME);
		String gameAccount = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.GAMEACCOUNT);
		String returnUrl = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.RETURNURL);
		String privateField = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.PRIVATEFIELD);
		String md5String = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.MD5STRING);
		String request = "{\"action\":\"" + Property.ACTION_VALUE + "\",\""
				+ "terminalModel\":\"" + Property.TERMINALMODEL_VALUE + "\",\""
				+ "terminalOs\":\"" + Property.TERMINALOS_VALUE + "\",\""
				+ "terminalPhysicalNo\":\"" + Property.TERMINALPHYSICALNO_VALUE

				+ "\",\"configVersion\":\"" + Property.CONFIGVERSION_VALUE
				+ "\",\"keyVersion\":\""
				+ Property.KEYVERSION_VALUE
				+ "\",\"clientVersion\":\""
				+ Property.CLIENTVERSION_VALUE
				+ "\",\"itemCode\":\""
				+ Property.ITEMCODE_VALUE
				+ "\",\"merId\":\""
				+ merId

				+ "\",\"orderId\":\""
				+ orderId
				+ "\",\"payMoney\":\""
				+ payMoney
				+ "\",\"productName\":\""
				+ gameName
				+ "\",\"gameAccount\":\""
				+ gameAccount
				+ "\",\"returnUrl\":\""
				+ returnUrl
				+ "\",\"privateField\":\""
				+ privateField + "\",\"md5String\":\"" + md5String + "\"}";

		String response = "";
		try {
			URL url = new URL(
					"http://pay.example/interface/version3/plugin/initialization.aspx");

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestProperty("accept", "/");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0(compatible;MSIE 6.0;Windows NT 5.1;SV1)");

			connection.setConnectTimeout(5000);

			connection.setRequestMethod("POST");

			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.connect();

			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(request.getBytes());
			outputStream.flush();
			outputStream.close();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				response = response + "\n" + line;
			}
			response = URLDecoder.decode(response, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("result", response);
		message.setData(bundle);
		this.activity.handlerRecharge.sendMessage(message);
	}
}
