package com.ck.android.app.szf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brirolix.android.mobilegamerechargemain.MobileGameRechargeMain;
import com.brirolix.android.mobilegamerechargetool.Property;
import com.ck.android.app.App_Config;
import com.ck.android.app.tools.Util;
import com.ck.wechat.app.PayHelper;
import com.ck.wechat.app.ProductInfo;
import com.ck.wechat.app.ResultFlag;

import org.json.JSONObject;

/**
 * Phone-card (SZF) channel: opens the recharge screens for the order that GetOrderIdTask passes
 * in (extras "productInfo", "szfPayOrderId"), with the merchant id and key its reply brought
 * (App_Config), and tells their result to PayHelper's handler.
 */
public class BriroLixActivity extends Activity {
	static final String TAG = "BriroLixActivity";
	static final int REQUEST_RECHARGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity is still waiting for the recharge result. Starting again would open
		// a second recharge.
		if (savedInstanceState != null) {
			return;
		}
		// getMoney must be decimal text in yuan. "9.99" becomes "999" fen, because rounding
		// absorbs the binary error of 9.99 * 100 (998.999...).
		ProductInfo info = (ProductInfo) getIntent().getSerializableExtra(
				"productInfo");
		String orderId = getIntent().getStringExtra("szfPayOrderId");
		// The recharge screens take the amount in fen.
		String payMoney = String.valueOf(Math.round(Double.parseDouble(info
				.getMoney()) * 100));
		String privateField = info.getOtherInfo().get("private_data");
		// Null becomes "" so that neither the extra nor the digest below contains the text "null".
		privateField = privateField == null ? "" : privateField;
		String gameAccount = info.getOtherInfo().get("game_user_id");
		String returnUrl = Property.RETURNURL_VALUE;

		Intent it = new Intent(this, MobileGameRechargeMain.class);
		// Stays empty until an order of this channel has filled App_Config.
		it.putExtra("merId", App_Config.SHENZHOUFUMERID);
		it.putExtra("orderId", orderId);
		it.putExtra("payMoney", payMoney);
		it.putExtra("productName", info.getName());
		it.putExtra("gameAccount", gameAccount == null ? "" : gameAccount);
		it.putExtra("returnUrl", returnUrl);
		it.putExtra("privateField", privateField);
		// The order's fields signed with the merchant key, for the card server to check.
		it.putExtra("md5String", Util.getMd5(App_Config.SHENZHOUFUMERID + orderId
				+ payMoney + returnUrl + privateField
				+ App_Config.BRIROLIX_PRIVATE));
		startActivityForResult(it, REQUEST_RECHARGE);
	}

	/**
	 * The recharge screens answer with the JSON extra "type": payResult "1" paid, "2" failed,
	 * "0" or none still being charged (the order is kept); "订单已取消" when the user left first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No data, no "type" extra, or JSON that does not parse all count as failed.
		int what = ResultFlag.RQF_PAY_FAILED;
		String type = data == null ? null : data.getStringExtra("type");
		if (type != null) {
			try {
				JSONObject result = new JSONObject(type);
				Log.d(TAG, "recharge result " + result);
				String payResult = result.optString("payResult");
				if (Property.PAYSTATUS_ONE.equals(payResult)) {
					what = ResultFlag.RQF_PAY_SUCCEED;
				} else if (Property.PAYSTATUS_THREE.equals(payResult)) {
					what = ResultFlag.RQF_PAY_FAILED;
				} else if ("订单已取消".equals(result.optString("responseMsg"))) {
					what = ResultFlag.RQF_PAY_CANCLE;
				} else {
					what = ResultFlag.RQF_PAY_KEEP;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Exactly one message goes out per recharge, whatever the outcome, and then the screen
		// closes.
		PayHelper.MainSDKHandler.sendEmptyMessage(what);
		finish();
	}
}
