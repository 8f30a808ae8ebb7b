package com.brirolix.android.mobilegamerechargemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.brirolix.android.mobilegamerechargetool.Property;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileGameRechargeMain extends Activity implements View.OnClickListener {
	Button sure_btn;
	/*
	 * 选择运营商
	 */
	RelativeLayout selectoperator_layout;
	ImageView selectoperator_menu;
	EditText selectoperator_edit;
	private MobileGameRechargeMain$RadioOnClickOperator selectoperator_click = new MobileGameRechargeMain$RadioOnClickOperator(
			this, 0);
	String selectoperator_list[] = { "中国移动", "中国联通", "中国电信" };
	/*
	 * 选择充值金额
	 */
	RelativeLayout selectrechargemoney_title;
	ImageView selectrechargemoney_menu;
	EditText selectrechargemoney_edit;
	private MobileGameRechargeMain$RadioOnClickMoney selectrechargemoney_click = new MobileGameRechargeMain$RadioOnClickMoney(
			this, 0);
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

	int operatorlist = 0;
	int moneylist = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		mobileRecharge = getApplication().getPackageName();
		setContentView(Property.getResourceId(context, "szf_mobilerechar_main", "layout", context.getPackageName()));
		mobileGameRechargeMain = this;

		init();
		// 获取集成页面传过来的值
		intenta();
		Property.Dialog(this);
		// 先连接接口
		threadRecharge = new MobileGameRechargeMain$ThreadRecharge(this);
		new Thread(threadRecharge).start();
	}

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

	public void intenta() {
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

	public void intents() {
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
		styles.setSpan(new ForegroundColorSpan(Color.rgb(255, 90, 0)), 15, 31,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		rechargereminda.setText(styles);
		rechargeremindb.getPaint().setFakeBoldText(true); // 字体加粗
	}

	@Override
	public void onClick(View v) {

		if (v == sure_btn) {
			Property.PAYSTATUS_VALUE = "";
			/*
			 * 对充值金额进行判断
			 */
			Double sdm = Double.parseDouble(plrechargemoney_edit.getText()
					.toString().trim());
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
				threadSure = new MobileGameRechargeMain$ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 16
					&& rechargecardpassw_edit.length() == 21
					&& operatorlist == 0) {
				Property.Dialog(this);
				threadSure = new MobileGameRechargeMain$ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 19
					&& rechargecardpassw_edit.length() == 18
					&& operatorlist == 2) {
				Property.Dialog(this);
				threadSure = new MobileGameRechargeMain$ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 17
					&& rechargecardpassw_edit.length() == 18
					&& operatorlist == 0) {
				Property.Dialog(this);
				threadSure = new MobileGameRechargeMain$ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 10
					&& rechargecardpassw_edit.length() == 8
					&& operatorlist == 0) {
				Property.Dialog(this);
				threadSure = new MobileGameRechargeMain$ThreadSure(this);
				new Thread(threadSure).start();
			} else if (rechargecardnumber_edit.length() == 15
					&& rechargecardpassw_edit.length() == 19
					&& operatorlist == 1) {
				Property.Dialog(this);
				threadSure = new MobileGameRechargeMain$ThreadSure(this);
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
	MobileGameRechargeMain$ThreadRecharge threadRecharge = new MobileGameRechargeMain$ThreadRecharge(this);

	MobileGameRechargeMain$HandlerRecharge handlerRecharge = new MobileGameRechargeMain$HandlerRecharge(this);

	// 确认
	MobileGameRechargeMain$ThreadSure threadSure = new MobileGameRechargeMain$ThreadSure(this);

	// 处理结果
	MobileGameRechargeMain$HandlerSure handlerSure = new MobileGameRechargeMain$HandlerSure(this);

	public static MobileGameRechargeMain mobileGameRechargeMain;

	public static MobileGameRechargeMain mobileRechargeCardRcgActivity;

	public static String[] keyBoardGroup = new String[12];

	Context context;
	String mobileRecharge;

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
}
