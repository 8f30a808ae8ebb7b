/*
 * Holds shared constants for a recharge plugin: server endpoint addresses, request parameter
 * names, keys for reading results, status and return codes, and a Base64 key text. It also offers
 * static helpers. Dialog shows a loading dialog and keeps it in the static dialog field, and
 * dingshiqi schedules a timer task that dismisses that same dialog and starts an activity.
 * createDialog shows a one-message alert, and getResourceId resolves layout, style and id names to
 * resource ids at runtime. The dialog, timer and context fields are process-wide statics shared by
 * every caller.
 */
package com.brirolix.android.mobilegamerechargetool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 储存属性用的类
 */
public class Property {

	
	// sdk接口 
	public static final String urlPatha = "http://pay.example/interface/version3/plugin/initialization.aspx";//初始化接口地址
	public static final String urlPathb = "http://pay.example/interface/version3/plugin/entry.aspx";//手机充值接口地址
	public static final String urlPathc = "http://pay.example/interface/version3/plugin/query.aspx";//手机查询接口地址

	static Context context;
	/**
	 * Process-wide and starts empty; nothing in this class assigns it.
	 */
	public static String sessionId="";// 拦截session

	//参数名变量
	public static String CZMONEY="czmoney";
	/**
	 * Unlike the final codes further down, these name and key strings are mutable statics, so an
	 * assignment anywhere changes them for every later reader.
	 */
	public static String RECHARGECARD_NUMBER="number";//充值卡号
	public static String RECHARGECARD_PASSWORD="password";//充值卡密码
	public static String MERID="merId";//商户ID
	public static String ORDERID="orderId";//订单id
	public static String RETURNURL="returnUrl";//返回地址
	public static String PRODUCTNAME="productName";//产品名称
	public static String MD5STRING="md5String";//MD5码
	public static String MD5STRINGS="md5Strings";//MD5码
	public static String PAYMONEY="payMoney";//支付金额
	public static String MONEYSTRINGS="moneyStrings";//支付金额
	public static String RETURNURL_VALUE="http://pay.example/demo/version3/common/serverReceive.jsp";
	public static String PRIVATEFIELD="privateField";//商户私有域字符串
	public static String GAMENAME="gameName";//游戏名称
	public static String GAMEACCOUNT="gameAccount";//游戏账号
	public static String CHARGEMONEY="chargeMoney";//充值金额
	public static String OPERATOR="operator";//运营商
	public static String RS="rs";//返回码
	/**
	 * Values such as "resulta[0]" are literal key strings, not array accesses; the bracketed index
	 * is part of the text.
	 */
	public static String RETURNCODE_VALUE="resulta[0]";//返回码
	public static String RETURNMSG_VALUE="resulta[1]";//返回描述
	public static String PAYDES_VALUE="resulta[2]";//短信下行内容
	public static String PAYSTATUS_VALUE="resulta[3]";//充值状态
	public static String PAYSTATUS="payStatus";
	/**
	 * Suffixes do not follow the values: _ONE is "1", _TWO is "0" and _THREE is "2", so compare
	 * against the constant, never its name.
	 */
	public static final String PAYSTATUS_ONE="1";//充值成功
	public static final String PAYSTATUS_TWO="0";//充值中
	public static final String PAYSTATUS_THREE="2";//充值失败
	public static String PLUGINPUBLICKEY_VALUE="resulta[4]"; //公钥
	public static String QUERYRESULT_VALUE="resulta[5]"; //查询结果
	/**
	 * Three-digit codes compared as text, so "000" matches only "000", not "0" or PAYSTATUS_TWO.
	 */
	public static final String QUERYRESULT_ONE="000";//充值成功
	public static final String QUERYRESULT_TWO="001";//充值中
	public static final String QUERYRESULT_THREE="002";//充值失败
	public static final String QUERYRESULT_FOUR="003";//非法订单
	
	public static String PRIVATEFIELD_ERR="resulta[10]";
	public static String MD5STRING_ERR="resulta[11]";
	public static String ENDTIME_ERR="resulta[12]";
	public static String ERRCODE_ERR="resulta[13]";
	public static String PAYMONEY_ERR="resulta[14]";
	public static String CARDBALANCE_ERR="resulta[15]";
	public static String CARDNO_ERR="resulta[16]";
	public static String CARDBALANCE="cardBalance";//查询余额
	public static String ERRCODE_VALUE="resulta[7]";
	
	//初始化接口参数
	public static final String ACTION_VALUE="" +
			"Init_Client";//实际接口名
	public static final String CONFIGVERSION_VALUE="key0000";//配置文件版本
	public static final String KEYVERSION_VALUE="key0001";//密匙版本
	public static final String ITEMCODE_VALUE="" +
			"123";
	public static final String TERMINALMODEL_VALUE="3GW100";//移动设备型号
	public static final String TERMINALOS_VALUE="Android 2.1";//设备
	public static final String TERMINALPHYSICALNO_VALUE="IMEI";
	public static final String CLIENTVERSION_VALUE="10000";
	public static final String QUERYTYPE_VALUE="resulta[6]";//筛选编号
	//运营商编号
	public static final String CHINAMOBILE="0";//中国移动
	public static final String CHINAUNICOM="1";//中国联通
	public static final String CHINATELECOM="2";//中国电信
	
	//返回码code
	public static final String RS_0="0";
	/**
	 * Return codes are strings; compare them with equals, since == on a String read from parsed
	 * input tests identity, not content.
	 */
	public static final String RS_200="200";//初始化成功
	public static final String RS_101="101";
	public static final String RS_102="102";
	public static final String RS_104="104";
	public static final String RS_105="105";
	public static final String RS_106="106";
	public static final String RS_107="107";
	public static final String RS_108="108";
	public static final String RS_109="109";
	public static final String RS_999="999";
	public static final String RS_902="902";
	public static final String RS_903="903";
	public static final String RS_904="904";
	public static final String RS_905="905";
	public static final String RS_906="906";
	public static final String RS_908="908";
	public static final String RS_910="910";
	public static final String RS_911="911";
	public static final String RS_912="912";
	public static final String RS_913="913";
	public static final String RS_914="914";
	public static final String RS_915="915";
	public static final String RS_916="916";
	public static final String RS_917="917";
	
	/**
	 * ERRCODE_200 has the same text as RS_200, so the response field a value was read from decides
	 * what it means.
	 */
	public static final String ERRCODE_200="200";//充值成功
	public static final String ERRCODE_201="201";
	public static final String ERRCODE_202="202";
	public static final String ERRCODE_203="203";
	public static final String ERRCODE_204="204";
	public static final String ERRCODE_205="205";
	public static final String ERRCODE_206="206";
	public static final String ERRCODE_207="207";
	public static final String ERRCODE_208="208";
	public static final String ERRCODE_209="209";
	public static final String ERRCODE_210="210";
	public static final String ERRCODE_211="211";
	public static final String ERRCODE_212="212";
	public static final String ERRCODE_213="213";
	public static final String ERRCODE_214="214";
	public static final String ERRCODE_215="215";
	public static final String ERRCODE_216="216";
	public static final String ERRCODE_217="217";
	public static final String ERRCODE_218="218";
	public static final String ERRCODE_219="219";
	public static final String ERRCODE_220="220";
	public static final String ERRCODE_221="221";
	public static final String ERRCODE_222="222";
	
	
	//返回参数名
	public static final String RETURNCODE="returnCode";
	public static final String RETURNMSG="returnMsg";
	public static final String PLUGINPUBLICKEY="pluginPublicKey";
	public static final String QUERYRESULT="queryResult";
	public static final String ERRCODER="errCode";
	public static final String ORDERDATE="orderDate";
	public static final String PLUGINPARTNER="pluginPartner";//商户号
	public static final String PLUGINTYPE="pluginType";
	
	/**
	 * Base64 text with a leading space; RSAUtil.rsaGetPublicKey reads such text as an X.509
	 * certificate, and its decoder skips whitespace, so the space is ignored.
	 */
	public static String PUBLICKEY=" MIIC+zCCAmSgAwIBAgIBATANBgkqhkiG9w0BAQUFADCBkDELMAkGA1UEBhMCQ04xDjAMBgNVBAgTBUhlYmVpMRUwEwYDVQQHEwxTaGlqaWF6aHVhbmcxEzARBgNVBAoTCnFpYW5kYWliYW8xETAPBgNVBAsTCGtlaHVkdWFuMREwDwYDVQQDEwh3YW5nbWVuZzEfMB0GCSqGSIb3DQEJARYQNDA4NDIwOTA4QHFxLmNvbTAeFw0xMzAxMjIwMjQ5MDZaFw0xNDAxMjIwMjQ5MDZaMHkxCzAJBgNVBAYTAkNOMQ4wDAYDVQQIEwVIZWJlaTETMBEGA1UEChMKcWlhbmRhaWJhbzERMA8GA1UECxMIa2VodWR1YW4xETAPBgNVBAMTCHdhbmdtZW5nMR8wHQYJKoZIhvcNAQkBFhA0MDg0MjA5MDhAcXEuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDURnMvnPuNMHarN+BCidU8Nv4IxzT64o2erg0g1HFe/AcQphB5BTsnVQgRwtn1y0VbOv2CCGUL/I38SwCwidFXYl9eHkZk8DDCDjdkau5CW7JkEPVdgMJIYhfjYcoAzst7AB/0yyz4NsCv6vACIOA2qoEA0D86K2VvD7ytal7KcwIDAQABo3sweTAJBgNVHRMEAjAAMCwGCWCGSAGG+EIBDQQfFh1PcGVuU1NMIEdlbmVyYXRlZCBDZXJ0aWZpY2F0ZTAdBgNVHQ4EFgQULKVlWDJZ02Esq7bOdonaUQDCFggwHwYDVR0jBBgwFoAUMAns00Xscqyz02dfeaL8z757wAwwDQYJKoZIhvcNAQEFBQADgYEAQM9D4lhvNN6P2m9BxuILDvMVbI3jQyZbHevqAkNOXaghHKp6e4HLlfygmMLQyEX7D1keLaAmVaQFD18UlLYC/UWVry48oLYAxi42FGHi9bb7f1EwPuuQhQID90sJe0tkvD8unB3M+VTjv1izISMMH/TXhiM8tgzoGMopHfu97WQ=";
	/**
	 * Shared by Dialog and the timer task; createDialog declares its own local variable and leaves
	 * this field unchanged.
	 */
	public static Dialog dialog;
	static String mobilePropety;
	public static Timer timer;
	public static TimerTask task;

	/**
	 * Inflates the layout named szf_reading into a dialog styled szf_dialog and stores it in the
	 * static field, replacing any earlier reference. Also overwrites the shared context with this
	 * activity's base context.
	 */
	public static void Dialog(Activity activity) {
		context = activity.getBaseContext();
		mobilePropety = activity.getApplication().getPackageName();
		int reading = getResourceId(context, "szf_reading", "layout",
				context.getPackageName());
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(reading, null);
		int szf_dialog = getResourceId(context, "szf_dialog", "style",
				context.getPackageName());
		dialog = new Dialog(activity, szf_dialog);
		dialog.setContentView(view);
		dialog.show();
		// Set after show; back presses and outside taps then do nothing, so the dialog closes only
		// through dismiss on the static field.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
	}
	/**
	 * Builds an alert with just the message and no buttons, shows it at once and returns it so the
	 * caller can dismiss it.
	 */
	public static Dialog createDialog(Context context, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Message);
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	/**
	 * Each call creates a new Timer and TimerTask and overwrites the static timer and task fields
	 * with them.
	 */
	public static void dingshiqi(final Activity activity) {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// The null check covers the case where Dialog was never called.
				if (dialog != null) {
					
					dialog.dismiss();
					
				}
				
					Intent intent = new Intent(activity, null);
					activity.startActivity(intent);
				timer.cancel();
			}
		};
		// The first run comes 30000 ms after scheduling and later runs every 50000 ms until the
		// timer is cancelled; run executes on the timer's own thread, not the UI thread.
		timer.schedule(task, 30000, 50000);
	}

	/**
	 * 资源ID获取
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            ID名称
	 * @param type
	 *            ID类型
	 * @param PackerName
	 *            包名
	 * @return 资源ID，找不到包时为0
	 */
	public static int getResourceId(Context context, String name, String type,
			String PackerName) {
		// Stays 0 when the package is not found; getIdentifier also returns 0 for an unknown name
		// or type, so callers see the same 0 for both failures.
		int id = 0;
		PackageManager localPackageManager = context.getPackageManager();
		try {
			// Resources are fetched for the named package, so a name resolves against that
			// package; for example, name "szf_dialog" with type "style" gives that package's style
			// id.
			Resources localResources = localPackageManager.getResourcesForApplication(PackerName);
			id = localResources.getIdentifier(name, type, PackerName);
		} catch (NameNotFoundException e) {
			Log.e("异常", "getResourceId " + e);
			e.printStackTrace();
		}
		
		return id;
	}
	
}
