/*
 * Collects a prepaid phone-card payment for a game order and sends it to a payment server.
 * onCreate copies the caller's order extras into static Property fields, shows a progress dialog
 * and starts ThreadRecharge. ThreadRecharge posts an RSA-encrypted initialisation request, and
 * HandlerRecharge parses the reply on the main thread; on code "0000" it fills the form through
 * showOrder. When the confirm button passes the checks in onClick, ThreadSure posts the encrypted
 * card details, and HandlerSure either opens MobileRecharging or shows a message for the returned
 * code. Threads and handlers share state through Property statics and the activity's fields, and
 * both handlers dismiss Property.dialog, so it must be shown before either thread starts.
 */
package com.brirolix.android.mobilegamerechargemain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolix.android.mobilegamerechargeresult.MobileRecharging;
import com.brirolix.android.mobilegamerechargetool.Base64Utils;
import com.brirolix.android.mobilegamerechargetool.Property;
import com.brirolix.android.mobilegamerechargetool.RSAUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every form view registered in init, and onClick tells the
 * views apart by comparing references.
 */
public class MobileGameRechargeMain extends Activity implements View.OnClickListener {
	Button sure_btn;
	/*
	 * 选择运营商
	 */
	RelativeLayout selectoperator_layout;
	ImageView selectoperator_menu;
	EditText selectoperator_edit;
	/**
	 * Remembers the checked operator index between dialog openings. It starts at 0, which matches
	 * the first operator that showOrder puts in the field by default.
	 */
	private RadioOnClickOperator selectoperator_click = new RadioOnClickOperator(
			this, 0);
	/**
	 * Order matters. The position of each name is the operator code kept in operatorlist (0, 1,
	 * 2), and ThreadSure maps the field text back to a code by matching these exact strings.
	 */
	String selectoperator_list[] = { "中国移动", "中国联通", "中国电信" };
	/*
	 * 选择充值金额
	 */
	RelativeLayout selectrechargemoney_title;
	ImageView selectrechargemoney_menu;
	EditText selectrechargemoney_edit;
	private RadioOnClickMoney selectrechargemoney_click = new RadioOnClickMoney(
			this, 0);
	/**
	 * These denominations apply when operatorlist is 0; list1 serves operator 1 and list2 serves
	 * operator 2. onClick and RadioOnClickMoney pick the array by the same rule, so a stored index
	 * only means something against the list for the current operator.
	 */
	String selectrechargemoney_list[] = { "10", "20", "30", "50", "100", "300",
			"500" };
	String selectrechargemoney_list1[] = { "20", "30", "50", "100", "300",
			"500" };
	String selectrechargemoney_list2[] = { "10", "20", "30", "50", "100","200","300", "500" };
	/*
	 * 玩家帐号等
	 */
	TextView gameaccount_text;
	TextView gamename_text;
	TextView transaction_text;
	TextView rechargemoney_text;
	TextView rechargereminda;
	TextView rechargeremindb;
	RelativeLayout plrechargemoney_title;
	/**
	 * Hidden in init, but it still holds the order amount in yuan set by showOrder. onClick
	 * validates this value rather than anything the user types.
	 */
	EditText plrechargemoney_edit;
	EditText rechargecardnumber_edit;
	EditText rechargecardpassw_edit;
	String gameAccount;
	String gameName;
	String orderId;
	String payMoney;
	String chargeMoney;
	String operator;
	String tradeDate;
	Intent intent;

	/**
	 * Index of the chosen operator, written only by RadioOnClickOperator. It selects the
	 * denomination list and the card and password length rules checked in onClick.
	 */
	int operatorlist = 0;
	int moneylist = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must be set before setContentView and init, because every resource lookup passes it to
		// Property.getResourceId.
		context = this;
		mobileRecharge = getApplication().getPackageName();
		setContentView(Property.getResourceId(context, "szf_mobilerechar_main", "layout", context.getPackageName()));
		mobileGameRechargeMain = this;

		// Views are bound before any network work starts, because HandlerRecharge later calls
		// showOrder, which writes into them.
		init();
		// 获取集成页面传过来的值
		readOrderExtras();
		// Shows the dialog that HandlerRecharge dismisses through Property.dialog. It has to exist
		// before the thread starts, because the handler dismisses it with no check.
		Property.Dialog(this);
		// 先连接接口
		threadRecharge = new ThreadRecharge(this);
		new Thread(threadRecharge).start();
	}

	/**
	 * Looks up each view by its layout name through Property.getResourceId and points their clicks
	 * at this activity. The amount row and its field are hidden here, so the amount always comes
	 * from the order.
	 */
	public void init() {
		mobileRechargeCardRcgActivity = this;
		sure_btn = (Button) findViewById(Property.getResourceId(context, "sure_btn", "id", context.getPackageName()));
		selectoperator_layout = (RelativeLayout) findViewById(Property.getResourceId(context, "selectoperator_layout", "id", context.getPackageName()));
		selectrechargemoney_title = (RelativeLayout) findViewById(Property.getResourceId(context, "selectrechargemoney_title", "id", context.getPackageName()));

		selectoperator_menu = (ImageView) findViewById(Property.getResourceId(context, "selectoperator_menu", "id", context.getPackageName()));
		selectrechargemoney_menu = (ImageView) findViewById(Property.getResourceId(context, "selectrechargemoney_menu", "id", context.getPackageName()));

		selectoperator_edit = (EditText) findViewById(Property.getResourceId(context, "selectoperator_edit", "id", context.getPackageName()));
		selectrechargemoney_edit = (EditText) findViewById(Property.getResourceId(context, "selectrechargemoney_edit", "id", context.getPackageName()));

		gamename_text = (TextView) findViewById(Property.getResourceId(context, "gamename_text", "id", context.getPackageName()));
		transaction_text = (TextView) findViewById(Property.getResourceId(context, "transaction_text", "id", context.getPackageName()));
		rechargemoney_text = (TextView) findViewById(Property.getResourceId(context, "rechargemoney_text", "id", context.getPackageName()));
		gameaccount_text = (TextView) findViewById(Property.getResourceId(context, "gameaccount_text", "id", context.getPackageName()));

		rechargereminda = (TextView) findViewById(Property.getResourceId(context, "rechargereminda", "id", context.getPackageName()));
		rechargereminda.setOnClickListener(this);
		rechargeremindb = (TextView) findViewById(Property.getResourceId(context, "rechargeremindb", "id", context.getPackageName()));
		rechargeremindb.setOnClickListener(this);

		plrechargemoney_title = (RelativeLayout) findViewById(Property.getResourceId(context, "plrechargemoney_title", "id", context.getPackageName()));
		plrechargemoney_title.setVisibility(View.GONE);
		plrechargemoney_edit = (EditText) findViewById(Property.getResourceId(context, "plrechargemoney_edit", "id", context.getPackageName()));
		plrechargemoney_edit.setVisibility(View.GONE);

		rechargecardnumber_edit = (EditText) findViewById(Property.getResourceId(context, "rechargecardnumber_edit", "id", context.getPackageName()));
		// setRawInputType only changes the keyboard that is offered; it does not filter the
		// characters entered.
		rechargecardnumber_edit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		rechargecardpassw_edit = (EditText) findViewById(Property.getResourceId(context, "rechargecardpassw_edit", "id", context.getPackageName()));

		sure_btn.setOnClickListener(this);
		selectoperator_layout.setOnClickListener(this);
		selectrechargemoney_title.setOnClickListener(this);
		selectoperator_menu.setOnClickListener(this);
		selectoperator_edit.setOnClickListener(this);
		selectrechargemoney_edit.setOnClickListener(this);
		gamename_text.setOnClickListener(this);
		transaction_text.setOnClickListener(this);
		rechargemoney_text.setOnClickListener(this);
		gameaccount_text.setOnClickListener(this);
		plrechargemoney_edit.setOnClickListener(this);
		rechargecardnumber_edit.setOnClickListener(this);
		rechargecardpassw_edit.setOnClickListener(this);

	}

	/**
	 * Copies the launching intent's extras into static Property fields that both worker threads
	 * read. An absent extra becomes null. productName is stored twice: as GAMENAME, for display
	 * and the initialisation request, and as PRODUCTNAME, which ThreadSure sends as merUserMail.
	 */
	public void readOrderExtras() {
		intent = getIntent();
		Property.MERID = intent.getStringExtra("merId");
		Property.ORDERID = intent.getStringExtra("orderId");
		Property.CHARGEMONEY = intent.getStringExtra("payMoney");
		Property.GAMENAME = intent.getStringExtra("productName");
		Property.GAMEACCOUNT = intent.getStringExtra("gameAccount");
		Property.RETURNURL = intent.getStringExtra("returnUrl");
		Property.PRIVATEFIELD = intent.getStringExtra("privateField");
		Property.PRODUCTNAME = intent.getStringExtra("productName");
		Property.MD5STRING = intent.getStringExtra("md5String");
	}

	/**
	 * Called by HandlerRecharge only after return code "0000". Fills the order summary, the
	 * default operator and the hidden amount field, and styles the notice text.
	 */
	public void showOrder() {
		// 默认选择运营商为移动
		selectoperator_edit.setText(selectoperator_list[0]);
		Property.PAYMONEY = intent.getStringExtra("payMoney");
		// 默认赋值
		gamename_text.setText(Property.GAMENAME + "");
		transaction_text.setText(Property.ORDERID + "");

		rechargemoney_text.setText(Property.CHARGEMONEY + "");

		gameaccount_text.setText(Property.GAMEACCOUNT + "");

		// 默认充值卡面额
		Property.MONEYSTRINGS = String.valueOf(Double.parseDouble(Property.PAYMONEY) / 100);
		Property.MONEYSTRINGS = new DecimalFormat("0.00").format(Double.valueOf(
				Property.MONEYSTRINGS).doubleValue());
		rechargemoney_text.setText(Property.MONEYSTRINGS + "");
		plrechargemoney_edit.setText(Property.MONEYSTRINGS + "");
		
		
		String rechargereminda_str = "充值须知：\n1、请确认您选择的充值卡面额和实际的充值卡面额一致，否则可能导致消费不成功或余额丢失，后果自负。"
			+"\n2、支持充值卡类型：中国移动、中国联通、中国电信。\n3、如有问题，请联系 400-0000-000。";
		
		
		SpannableStringBuilder styles = new SpannableStringBuilder(rechargereminda_str);
		// Colours characters 15 to 31 of the notice orange. The offsets count UTF-16 units of the
		// string above, so editing that text moves the highlighted range.
		styles.setSpan(new ForegroundColorSpan(Color.rgb(255, 90, 0)), 15, 31,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		rechargereminda.setText(styles);
		rechargeremindb.getPaint().setFakeBoldText(true); // 字体加粗
	}

	@Override
	public void onClick(View v) {

		// Confirm button. The checks run in a fixed order (amount limits, denomination chosen,
		// card number, password, then length rules), and each failure shows a toast and stops
		// before any request is made.
		if (v == sure_btn) {
			// Cleared so that no status from an earlier attempt remains when a new submission
			// begins.
			Property.PAYSTATUS_VALUE = "";
			/*
			 * 对充值金额进行判断
			 */
			Double sdm = Double.parseDouble(plrechargemoney_edit.getText()
					.toString().trim());
			// The amount is the hidden field's order value. An order above 500 yuan can never be
			// submitted from this screen.
			if (sdm > 500) {
				Toast.makeText(this, "充值金额须小于500元", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if ((plrechargemoney_edit.getText().toString().trim() == null || plrechargemoney_edit
					.getText().toString().trim().equals(""))) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_LONG).show();
				return;
			} else if ((selectrechargemoney_edit.getText().toString().trim() == null || selectrechargemoney_edit
					.getText().toString().trim().equals(""))) {
				Toast.makeText(this, "请选择充值卡面额", Toast.LENGTH_LONG).show();
				return;
			} else if (Double.parseDouble(plrechargemoney_edit.getText()
					.toString().trim()) <= 0) {
				Toast.makeText(this, "充值金额须大于0元", Toast.LENGTH_LONG).show();
				return;
			}
			// Emptiness is judged on trimmed text, but the length rules below use
			// EditText.length(), which counts untrimmed characters. Surrounding spaces therefore
			// make an otherwise valid card fail the length match.
			if ((rechargecardnumber_edit.getText().toString().trim() == null || rechargecardnumber_edit
					.getText().toString().trim().equals(""))) {
				Toast.makeText(this, "请输入充值卡序列号", Toast.LENGTH_LONG).show();
				return;
			} else if ((rechargecardpassw_edit.getText().toString().trim() == null || rechargecardpassw_edit
					.getText().toString().trim().equals(""))) {
				Toast.makeText(this, "请输入充值卡密码", Toast.LENGTH_LONG).show();
				return;
			}

			// 按运营商校验卡号与密码的长度
			if (rechargecardnumber_edit.length() == 16
					&& rechargecardpassw_edit.length() == 17
					&& operatorlist == 0) {
				Property.Dialog(this);
				threadSure = new ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 16
					&& rechargecardpassw_edit.length() == 21
					&& operatorlist == 0) {
				Property.Dialog(this);
				threadSure = new ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 19
					&& rechargecardpassw_edit.length() == 18
					&& operatorlist == 2) {
				Property.Dialog(this);
				threadSure = new ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 17
					&& rechargecardpassw_edit.length() == 18
					&& operatorlist == 0) {
				Property.Dialog(this);
				threadSure = new ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 10
					&& rechargecardpassw_edit.length() == 8
					&& operatorlist == 0) {
				Property.Dialog(this);
				threadSure = new ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 15
					&& rechargecardpassw_edit.length() == 19
					&& operatorlist == 1) {
				Property.Dialog(this);
				threadSure = new ThreadSure(this);
				new Thread(threadSure).start();
			} else {
				Toast.makeText(this, "运营商选择错误或卡号密码输入错误，请核对后再试", Toast.LENGTH_LONG)
						.show();
			}
		} else if (v == selectoperator_menu) { // 选择运营商
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("请选择运营商")
					.setSingleChoiceItems(selectoperator_list,
							selectoperator_click.getIndex(),
							selectoperator_click).create();
			dialog.show();
		} else if (v == selectoperator_layout) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("请选择运营商")
					.setSingleChoiceItems(selectoperator_list,
							selectoperator_click.getIndex(),
							selectoperator_click).create();
			dialog.show();
		} else if (v == selectrechargemoney_menu) { // 选择充值金额
			if (operatorlist == 1) {
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(selectrechargemoney_list1,
						selectrechargemoney_click.getIndex(),
						selectrechargemoney_click).create();
				dialog.show();
			} else if(operatorlist == 2) {
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(selectrechargemoney_list2,
						selectrechargemoney_click.getIndex(),
						selectrechargemoney_click).create();
				dialog.show();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(selectrechargemoney_list,
						selectrechargemoney_click.getIndex(),
						selectrechargemoney_click).create();
				dialog.show();
			}
		} else if (v == selectrechargemoney_title) { // 选择充值金额
			if(selectoperator_edit.getText().toString() == null || selectoperator_edit.getText().toString().equals("")) {
				Toast.makeText(this, "请选择运营商", Toast.LENGTH_LONG).show();
				return;
			}
			if (operatorlist == 1) {
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(selectrechargemoney_list1,
						selectrechargemoney_click.getIndex(),
						selectrechargemoney_click).create();
				dialog.show();
			} else if(operatorlist == 2) {
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(selectrechargemoney_list2,
						selectrechargemoney_click.getIndex(),
						selectrechargemoney_click).create();
				dialog.show();
			} else if (v == selectoperator_layout) {
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("请选择运营商")
						.setSingleChoiceItems(selectoperator_list,
								selectoperator_click.getIndex(),
								selectoperator_click).create();
				dialog.show();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(selectrechargemoney_list,
						selectrechargemoney_click.getIndex(),
						selectrechargemoney_click).create();
				dialog.show();
			}
		}

	}

	// 线程连接
	ThreadRecharge threadRecharge = new ThreadRecharge(this);

	HandlerRecharge handlerRecharge = new HandlerRecharge(this);

	// 确认
	ThreadSure threadSure = new ThreadSure(this);

	// 处理结果
	HandlerSure handlerSure = new HandlerSure(this);

	/**
	 * Static references to the running activity. onCreate and init both set them to the same
	 * instance, so other classes can reach it.
	 */
	public static MobileGameRechargeMain mobileGameRechargeMain;

	public static MobileGameRechargeMain mobileRechargeCardRcgActivity;

	public static String[] keyBoardGroup = new String[12];

	Context context;
	String mobileRecharge;

	/**
	 * Back key: returns an "order cancelled" JSON string to the caller under the "type" extra with
	 * RESULT_OK, then finishes. Result fields that only a completed payment would carry are sent
	 * as empty strings. The event is still passed to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出动作
			Intent intent = new Intent();
			
			JSONObject obj = new JSONObject();
			try {
				// 返回命名处理
				obj.put("responseMsg", "订单已取消");
				obj.put("version", "");
				obj.put("merId", Property.MERID);
				obj.put("payMoney",Property.PAYMONEY);
				obj.put("orderId", Property.ORDERID);
				obj.put("payResult","");
				obj.put("privateField", Property.PRIVATEFIELD);
				obj.put("payDetails", "");
				obj.put("md5String", "");
				
				obj.put("errcode","");
				obj.put("endTime", "");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			intent.putExtra("type", obj.toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Listener for the operator dialog. It keeps the checked index so the next dialog opens on it,
	 * and it copies the choice into both the text field and operatorlist.
	 */
	static class RadioOnClickOperator implements
			DialogInterface.OnClickListener {
		final MobileGameRechargeMain activity;
		private int index;

		public RadioOnClickOperator(MobileGameRechargeMain main, int index) {
			this.activity = main;
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setIndex(which);

			this.activity.selectoperator_edit
					.setText(this.activity.selectoperator_list[this.index]);
			this.activity.operatorlist = this.index;

			// Cleared because each operator has its own denomination list, so a value picked under
			// one operator may not exist under another. onClick then refuses to submit until a new
			// denomination is chosen.
			this.activity.selectrechargemoney_edit.setText("");

			dialog.dismiss();
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * Listener for the denomination dialog. It writes the item from the list that matches
	 * operatorlist at the time of the click. Its index persists across operator changes, and
	 * dialogs open with that index pre-checked.
	 */
	static class RadioOnClickMoney implements
			DialogInterface.OnClickListener {
		final MobileGameRechargeMain activity;
		private int index;

		public RadioOnClickMoney(MobileGameRechargeMain main, int index) {
			this.activity = main;
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setIndex(which);

			if (this.activity.operatorlist == 1) {
				this.activity.selectrechargemoney_edit
						.setText(this.activity.selectrechargemoney_list1[this.index]);
			} else if (this.activity.operatorlist == 2) {
				this.activity.selectrechargemoney_edit
						.setText(this.activity.selectrechargemoney_list2[this.index]);
			} else {
				this.activity.selectrechargemoney_edit
						.setText(this.activity.selectrechargemoney_list[this.index]);
			}

			dialog.dismiss();
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * Runs the initialisation request off the main thread and always finishes by sending one
	 * message to handlerRecharge, carrying either the decoded reply or an empty string.
	 */
	static class ThreadRecharge implements Runnable {
		final MobileGameRechargeMain activity;

		ThreadRecharge(MobileGameRechargeMain main) {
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
			// The JSON body is built by string concatenation. Terminal, version and item fields
			// are sent as plain Property values, and order fields are sent as the ciphertext
			// strings produced above.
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

				// Only a 5-second connect timeout is set here; reading uses the connection's
				// default.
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
				// Each line is prefixed with a newline, so the reply starts with "\n". JSONObject
				// skips leading whitespace, and the whole text is then URL-decoded as UTF-8.
				while ((line = reader.readLine()) != null) {
					response = response + "\n" + line;
				}
				response = URLDecoder.decode(response, "utf-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If an IOException occurs, the reply stays "". HandlerRecharge treats that as a
			// network failure and closes the activity.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", response);
			message.setData(bundle);
			this.activity.handlerRecharge.sendMessage(message);
		}
	}

	/**
	 * Main-thread handler for the initialisation reply. It decides whether the form is shown or
	 * the activity closes.
	 */
	static class HandlerRecharge extends Handler {
		final MobileGameRechargeMain activity;

		HandlerRecharge(MobileGameRechargeMain main) {
			this.activity = main;
		}

		@Override
		@SuppressLint({ "SimpleDateFormat" })
		public void handleMessage(Message message) {
			super.handleMessage(message);

			// Stores the raw reply in Property.RS, which HandlerSure also uses, and dismisses the
			// progress dialog before branching, so the dialog is hidden on every outcome.
			Property.RS = message.getData().getString("result");
			Property.dialog.dismiss();

			if ((Property.RS != null) && (!Property.RS.equals(""))) {
				try {
					// getString throws JSONException if returnCode, returnMsg or pluginPublicKey
					// is missing. That path only logs, leaving the activity open without order
					// details.
					JSONObject jsonObject = new JSONObject(Property.RS);

					Property.RETURNCODE_VALUE = jsonObject
							.getString("returnCode");

					Property.RETURNMSG_VALUE = jsonObject
							.getString("returnMsg");

					Property.PLUGINPUBLICKEY_VALUE = jsonObject
							.getString("pluginPublicKey");
				                                                            
					byte[] pluginpublickey = Base64Utils.decode(Property.PLUGINPUBLICKEY_VALUE);
				
					new String(pluginpublickey);
				
					// "0000" is the only success code. Any other code shows the server's returnMsg
					// and closes the activity.
					if (Property.RETURNCODE_VALUE.equals("0000")) {
						this.activity.showOrder();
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

	/**
	 * Submits the card. It snapshots the form, encrypts every field, posts the request with the
	 * session cookie and hands the flattened reply to handlerSure.
	 */
	static class ThreadSure implements Runnable {
		final MobileGameRechargeMain activity;

		ThreadSure(MobileGameRechargeMain main) {
			this.activity = main;
		}

		@Override
		public void run() {
			// The denomination, card number and password are stored in Property after trimming.
			// HandlerSure reads the same fields again when it builds the result screen's extras.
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

			// Fixed values, "3" for version and "1" for verifyType below, are encrypted the same
			// way as the order fields.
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

			// Denomination, card number and password are joined with "@" into one plaintext and
			// encrypted as a single value.
			String cardInfo = RSAUtil
					.rsaGetPublicKey(
							Property.PUBLICKEY,
							Property.CZMONEY + "@"
									+ Property.RECHARGECARD_NUMBER + "@"
									+ Property.RECHARGECARD_PASSWORD);

			// merUserName carries the game account, and merUserMail carries the product name.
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
				// Connect and read timeouts are both 20 seconds, and the Cookie header sends
				// Property.sessionId.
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
					// String.replace matches literally, so the first call removes only the
					// two-character text backslash-s. The second call strips the newlines added
					// while joining, leaving a bare code such as "200" for HandlerSure to compare.
					response = response.replace("\\s", "");
					response = response.replace("\n", "");
				}
			} catch (IOException e) {
				// If an IOException occurs, the reply stays "". HandlerSure shows the network
				// error, and the form stays open for another attempt.
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", response);
			message.setData(bundle);
			this.activity.handlerSure.sendMessage(message);
		}
	}

	/**
	 * Main-thread handler that maps the submission's status code to either the result screen or a
	 * toast.
	 */
	static class HandlerSure extends Handler {
		final MobileGameRechargeMain activity;

		HandlerSure(MobileGameRechargeMain main) {
			this.activity = main;
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			// Overwrites the shared Property.RS and dismisses the progress dialog before
			// branching, as HandlerRecharge does.
			Property.RS = message.getData().getString("result");
			Property.dialog.dismiss();

			if ((Property.RS != null) && (!Property.RS.equals(""))) {
				// "200" and "908" both count as accepted. The result screen receives the order and
				// card fields and is started for result with request code 1. Every other listed
				// code only shows a message, and a code not listed here shows nothing.
				if ((Property.RS.equals("200")) || (Property.RS.equals("908"))) {
					this.activity.intent = new Intent();
					this.activity.intent.setClass(this.activity,
							MobileRecharging.class);

					Bundle bundle = new Bundle();
					bundle.putString("merID", Property.MERID);
					bundle.putString("orderId", Property.ORDERID);
					// payMoney passes on the original hundredths string from the intent, while the
					// "plrechargemoney_edit" key carries Property.CZMONEY, the chosen
					// denomination.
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
}
