package com.ck.android.app.upomp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ck.android.app.tools.PullParseService;
import com.ck.wechat.app.PayHelper;
import com.ck.wechat.app.ResultFlag;
import com.unionpay.upomp.UpompPlugin;

import java.io.ByteArrayInputStream;

/**
 * UnionPay (UPOMP) channel: hands the order XML that GetOrderIdTask passes in (extras "xml" and
 * "action_cmd") to the UPOMP plug-in, reads the plug-in's upomp XML answer and tells the pay
 * result to PayHelper's handler.
 */
public class CKUpompActivity extends Activity {
	static final String TAG = "CKUpompActivity";
	static final int REQUEST_PAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreation after process death must not start a second plug-in run.
		if (savedInstanceState == null) {
			Intent it = new Intent(this, UpompPlugin.class);
			// All extras, "xml" and "action_cmd" among them, go to the plug-in unchanged.
			it.putExtras(getIntent());
			startActivityForResult(it, REQUEST_PAY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No answer from the plug-in counts as cancelled. An answer that does not parse or lacks
		// the success code counts as failed.
		int what = ResultFlag.RQF_PAY_CANCLE;
		byte[] xml = data == null ? null : data.getByteArrayExtra("xml");
		if (xml != null) {
			what = ResultFlag.RQF_PAY_FAILED;
			try {
				PayResult result = PullParseService
						.getPayResults(new ByteArrayInputStream(xml));
				Log.d(TAG, "upomp result " + result);
				// "0000" is the plug-in's code for a paid order.
				if (result != null && "0000".equals(result.getRespCode())) {
					what = ResultFlag.RQF_PAY_SUCCEED;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Exactly one message goes out per payment, and then the screen closes.
		PayHelper.MainSDKHandler.sendEmptyMessage(what);
		finish();
	}
}
