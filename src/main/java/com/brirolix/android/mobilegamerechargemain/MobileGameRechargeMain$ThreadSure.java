package com.brirolix.android.mobilegamerechargemain;

import android.os.Bundle;
import android.os.Message;

import com.brirolix.android.mobilegamerechargetool.Property;
import com.brirolix.android.mobilegamerechargetool.RSAUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class MobileGameRechargeMain$ThreadSure implements Runnable {
	final MobileGameRechargeMain activity;

	MobileGameRechargeMain$ThreadSure(MobileGameRechargeMain main) {
		this.activity = main;
	}

	@Override
	public void run() {
		Property.CZMONEY = this.activity.selectrechargemoney_edit.getText()
				.toString().trim();
		Property.RECHARGECARD_NUMBER = this.activity.rechargecardnumber_edit
				.getText().toString().trim();
		Property.RECHARGECARD_PASSWORD = this.activity.rechargecardpassw_edit
				.getText().toString().trim();

		// 运营商编号：移动 0，联通 1，电信 2
		if (this.activity.selectoperator_edit.getText().toString()
				.equals("中国移动"))
			Property.OPERATOR = "0";
		else if (this.activity.selectoperator_edit.getText().toString()
				.equals("中国联通"))
			Property.OPERATOR = "1";
		else if (this.activity.selectoperator_edit.getText().toString()
				.equals("中国电信")) {
			Property.OPERATOR = "2";
		}

		String version = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				"3");
		String merId = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.MERID);

		// 金额换算为分，去掉小数部分
		String payMoney = Double.valueOf(
				Double.parseDouble(Property.MONEYSTRINGS) * 100).toString();
		String payMoneyFen = payMoney.substring(0, payMoney.indexOf("."));

		payMoney = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY, payMoneyFen + "");

		String orderId = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.ORDERID + "");
		
		String returnUrl = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.RETURNURL);

		String cardInfo = RSAUtil
				.rsaGetPublicKey(
						Property.PUBLICKEY,
						Property.CZMONEY + "@"
								+ Property.RECHARGECARD_NUMBER + "@"
								+ Property.RECHARGECARD_PASSWORD);

		String userName = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.GAMEACCOUNT);
		String userMail = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.PRODUCTNAME);
		String privateField = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.PRIVATEFIELD);
		String verifyType = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY, 1+"");

		String cardType = RSAUtil.rsaGetPublicKey(Property.PUBLICKEY,
				Property.OPERATOR + "");

		String request = "{" + "\"version\":\"" + version + "\"," + "\"merId\":\""
				+ merId + "\"" + ",\"payMoney\":\"" + payMoney + "\""
				+ ",\"orderId\":\"" + orderId + "\"" + ",\"returnUrl\":\"" + returnUrl
				+ "\"" + ",\"cardInfo\":\"" + cardInfo + "\""
				+ ",\"merUserName\":\"" + userName + "\"" + ",\"merUserMail\":\""
				+ userMail + "\"" + ",\"privateField\":\"" + privateField + "\""
				+ ",\"verifyType\":\"" + verifyType + "\""
				+ ",\"cardTypeCombine\":\"" + cardType + "\"" + "}";
		HttpURLConnection connection = null;

		String response = "";
		try {
			URL url = new URL(
					"http://pay.example/interface/version3/plugin/entry.aspx");

			connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(20000);

			connection.setReadTimeout(20000);

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setInstanceFollowRedirects(true);

			connection.setRequestProperty("Cookie",
					Property.sessionId);

			connection.connect();

			OutputStream outputStream = connection
					.getOutputStream();

			outputStream.write(request.getBytes());
			outputStream.flush();
			outputStream.close();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				response = response + "\n" + line;
				response = response.replace("\\s", "");
				response = response.replace("\n", "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("result", response);
		message.setData(bundle);
		this.activity.handlerSure.sendMessage(message);
	}
}
