/*
 * Lets a user start the plugin's initialization and then one of three payment flows from four
 * buttons. Initialization passes the fixed keys to InitHelper.initSDK, whose listener sets the
 * static INIT flag. Each pay button works only once INIT is true. It fills a HashMap with product
 * and game fields, wraps the map in a ProductInfo, builds a new PayHelper with the activity, and
 * starts one flow with the shared listener. That listener only shows a toast for success, failure
 * or cancel. onCreate must run first, because it sets the static instance that the helpers and
 * toasts use as their Context.
 */
package com.ck.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ck.wechat.app.InitHelper;
import com.ck.wechat.app.PayHelper;
import com.ck.wechat.app.PaymentResultListener;
import com.ck.wechat.app.ProductInfo;

import java.util.HashMap;

public class CKPayPlatformDemo extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and used as the Context by payInit, every PayHelper and every toast in the
	 * callbacks, so it points at the most recently created activity.
	 */
	static CKPayPlatformDemo instance;
	private static String App_key = "YOUR_APP_KEY";
	private static String Secret_key = "YOUR_SECRET_KEY";
	/**
	 * Written only by the init listener's two callbacks and read by all three pay buttons; being
	 * static, it keeps its value for every instance of this activity in the process.
	 */
	public static boolean INIT = false;
	private PayHelper payHelper;
	/**
	 * Each map is kept for the activity's lifetime, and every click puts the same keys again, so
	 * put overwrites the earlier values rather than adding new entries.
	 */
	private HashMap<String, String> ProductInfo_alipay_map = new HashMap<String, String>();
	private HashMap<String, String> ProductInfo_Upomp_map = new HashMap<String, String>();
	private HashMap<String, String> ProductInfo_szf_map = new HashMap<String, String>();
	private ProductInfo ProductInfo_alipay;
	private ProductInfo productInfo_Upomp;
	private ProductInfo productInfo_szf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Assigned before the click listeners are attached, so any onClick or callback that reads
		// instance sees this activity.
		instance = this;
		findViewById(R.id.test_init).setOnClickListener(this);
		findViewById(R.id.test_szf).setOnClickListener(this);
		findViewById(R.id.test_alipay).setOnClickListener(this);
		findViewById(R.id.test_upom).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_init:
			payInit();
			break;

		case R.id.test_alipay:
			// Without a successful init the flow is never started and only a toast is shown.
			if (INIT) {
				ProductInfo_alipay_map.put("product_name", "啊呀哎0.01");
				ProductInfo_alipay_map.put("money", "0.01");

				ProductInfo_alipay_map.put("product_desc", "这次我传中文啦");
				ProductInfo_alipay_map.put("coin_type_id", "哇哈哈");
				ProductInfo_alipay_map.put("coin_num", "1000");
				ProductInfo_alipay_map.put("game_id", "GM119");
				ProductInfo_alipay_map.put("game_user_id", "HELLOWORD");
				ProductInfo_alipay_map.put("game_server_id", "SEVER110");
				ProductInfo_alipay_map.put("world_id", "2");
				ProductInfo_alipay_map.put("product_id", "1246546546");
				ProductInfo_alipay_map.put("user_id", "HELLOWORD119");
				ProductInfo_alipay_map.put("app_order_id", "DD1321325461324");
				ProductInfo_alipay_map.put("private_data", "CUSTOM32132132432132431321");
				ProductInfo_alipay_map.put("callback", "http://www.baidu.com");
				ProductInfo_alipay = new ProductInfo(ProductInfo_alipay_map);
				// A new PayHelper is made on every click; no helper is reused between flows or
				// between clicks.
				payHelper = new PayHelper(instance);
				payHelper.startAliPay(ProductInfo_alipay, listener);
			} else {
				Toast.makeText(this, "未初始化，请先初始化插件", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.test_szf:
			if (INIT) {
				ProductInfo_szf_map.put("product_name", "union");
				ProductInfo_szf_map.put("money", "1");
				ProductInfo_szf_map.put("product_desc", "神州付测试");
				ProductInfo_szf_map.put("coin_type_id", "这是神州付测试");
				ProductInfo_szf_map.put("coin_num", "1001");
				ProductInfo_szf_map.put("game_id", "GM120");
				ProductInfo_szf_map.put("game_user_id", "HELLOWORD");
				ProductInfo_szf_map.put("game_server_id", "SEVER111");
				ProductInfo_szf_map.put("world_id", "3");
				ProductInfo_szf_map.put("product_id", "1246546sss546");
				ProductInfo_szf_map.put("user_id", "HELLOWORD120");
				ProductInfo_szf_map.put("app_order_id", "DD1321325461324");
				ProductInfo_szf_map.put("private_data", "CUSTOM3213213241321asdasd21");
				ProductInfo_szf_map.put("callback", "http://callback.example/callbacktest/callback.php");
				productInfo_szf = new ProductInfo(ProductInfo_szf_map);
				payHelper = new PayHelper(instance);
				payHelper.startSZFPay(productInfo_szf, listener);
			} else {
				Toast.makeText(this, "未初始化，请先初始化插件", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.test_upom:
			if (INIT) {
				ProductInfo_Upomp_map.put("product_name", "union");
				ProductInfo_Upomp_map.put("money", "0.01");
				ProductInfo_Upomp_map.put("product_desc", "我又传中文啦");
				ProductInfo_Upomp_map.put("coin_type_id", "哇哈哈哈哈");
				ProductInfo_Upomp_map.put("coin_num", "1001");
				ProductInfo_Upomp_map.put("game_id", "GM120");
				ProductInfo_Upomp_map.put("game_user_id", "HELLOWORD");
				ProductInfo_Upomp_map.put("game_server_id", "SEVER111");
				ProductInfo_Upomp_map.put("world_id", "3");
				ProductInfo_Upomp_map.put("product_id", "1246546sss546");
				ProductInfo_Upomp_map.put("user_id", "HELLOWORD120");
				ProductInfo_Upomp_map.put("app_order_id", "DD1321325461324");
				ProductInfo_Upomp_map.put("private_data", "CUSTOM3213213241321asdasd21");
				ProductInfo_Upomp_map.put("callback", "http://www.baidu.com");
				productInfo_Upomp = new ProductInfo(ProductInfo_Upomp_map);
				payHelper = new PayHelper(instance);
				payHelper.startUnion(productInfo_Upomp, listener);
			} else {
				Toast.makeText(this, "未初始化，请先初始化插件", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	public void payInit() {
		InitHelper initHelper = new InitHelper(instance);

		// Per the shown InitHelper, InitSuccess runs after the keys are saved to shared
		// preferences when the network check passes, and InitFail runs when it does not.
		initHelper.initSDK(App_key, Secret_key, new InitResultListener() {

			@Override
			public void InitSuccess() {
				INIT = true;
				Toast.makeText(instance, "初始化成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void InitFail() {
				// A failed retry also clears a flag set by an earlier success, which blocks the
				// pay buttons again.
				INIT = false;
				Toast.makeText(instance, "初始化失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One listener serves all three flows; PaymentSuccess ignores its info, status code and fee
	 * arguments and only shows a toast.
	 */
	public PaymentResultListener listener = new PaymentResultListener() {

		@Override
		public void PaymentSuccess(String SuccessInfo, int statusCode, String totalFeeinfo) {
			Toast.makeText(instance, "支付成功！", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void PaymentFail() {
			Toast.makeText(instance, "支付失败！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void PaymentCancel() {
			Toast.makeText(instance, "取消支付！", Toast.LENGTH_SHORT).show();
		}

	};

}
