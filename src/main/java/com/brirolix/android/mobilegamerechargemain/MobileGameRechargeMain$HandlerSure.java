package com.brirolix.android.mobilegamerechargemain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brirolix.android.mobilegamerechargeresult.MobileRecharging;
import com.brirolix.android.mobilegamerechargetool.Property;

class MobileGameRechargeMain$HandlerSure extends Handler {
	final MobileGameRechargeMain activity;

	MobileGameRechargeMain$HandlerSure(MobileGameRechargeMain main) {
		this.activity = main;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);

		Property.RS = message.getData().getString("result");
		Property.dialog.dismiss();

		if ((Property.RS != null) && (!Property.RS.equals(""))) {
			if ((Property.RS.equals("200")) || (Property.RS.equals("908"))) {
				this.activity.intent = new Intent();
				this.activity.intent.setClass(this.activity,
						MobileRecharging.class);

				Bundle bundle = new Bundle();
				bundle.putString("merID", Property.MERID);
				bundle.putString("orderId", Property.ORDERID);
				bundle.putString("payMoney", Property.PAYMONEY);
				bundle.putString("productName", Property.PRODUCTNAME);
				bundle.putString("gameAccount", Property.GAMEACCOUNT);
				bundle.putString("returnUrl", Property.RETURNURL);
				bundle.putString("privateField", Property.PRIVATEFIELD);
				bundle.putString("plrechargemoney_edit", Property.CZMONEY);
				bundle.putString("selectoperator_edit",
						this.activity.selectoperator_edit.getText().toString()
								.trim());
				bundle
						.putString(
								"selectrechargemoney_edit",
								this.activity.selectrechargemoney_edit.getText()
										.toString().trim());
				bundle
						.putString(
								"rechargecardnumber_edit",
								this.activity.rechargecardnumber_edit.getText()
										.toString().trim());
				bundle
						.putString(
								"rechargecardpassw_edit",
								this.activity.rechargecardpassw_edit.getText()
										.toString().trim());

				this.activity.intent.putExtras(bundle);
				this.activity.startActivityForResult(this.activity.intent, 1);
			} else if (Property.RS.equals("101")) {
				Toast.makeText(this.activity, "md5 验证失败", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("102")) {
				Toast.makeText(this.activity, "订单号重复", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("104")) {
				Toast.makeText(this.activity, "序列号，密码简单验证失败", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("105")) {
				Toast.makeText(this.activity, "该充值卡已提交，正在处理中，不必再次提交",
						Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("106")) {
				Toast.makeText(this.activity, "系统繁忙，暂停提交", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("107")) {
				Toast.makeText(this.activity, "多次支付卡内余额不足", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("108")) {
				Toast.makeText(this.activity, "此卡之前被处理完毕验证失败，不再继续处理",
						Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("109")) {
				Toast.makeText(this.activity, "RSA 解密失败", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("902")) {
				Toast.makeText(this.activity, "商户参数不全", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("903")) {
				Toast.makeText(this.activity, "商户 ID 不存在", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("904")) {
				Toast.makeText(this.activity, "商户没有激活", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("905")) {
				Toast.makeText(this.activity, "商户没有使用该接口的权限", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("906")) {
				Toast.makeText(this.activity, "商户没有设置密钥(privateKey)",
						Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("910")) {
				Toast.makeText(this.activity, "服务器返回地址，不符合规范", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("911")) {
				Toast.makeText(this.activity, "订单号，不符合规范", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("912")) {
				Toast.makeText(this.activity, "非法订单", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("913")) {
				Toast.makeText(this.activity, "该地方卡暂时不支持", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("914")) {
				Toast.makeText(this.activity, "支付金额非法", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("915")) {
				Toast.makeText(this.activity, "充值金额大于充值卡面额", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("916")) {
				Toast.makeText(this.activity, "商户不支持该充值卡的支付", Toast.LENGTH_LONG)
						.show();
			} else if (Property.RS.equals("917")) {
				Toast.makeText(this.activity, "参数格式不正确", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("0")) {
				Toast.makeText(this.activity, "网络连接失败", Toast.LENGTH_LONG).show();
			} else if (Property.RS.equals("999")) {
				Toast.makeText(this.activity, "请重新输入充值卡密码", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this.activity, "网络连接异常", Toast.LENGTH_LONG).show();
		}
	}
}
