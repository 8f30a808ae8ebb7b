/*
 * Collects and caches identifying and environment details of the Android device for the rest of
 * the SDK: screen, OS, locale, telephony, network, location and app data. A single instance is
 * built by init and returned by getInstance, and the constructor fills most fields once. Later
 * getters mostly return those cached values, while getCellInfo, getGPS, getNetworkNew and
 * getOrientation query the system on each call. The device ID is looked up in private config, then
 * in a "/log" file on shared storage, and is generated only when both are empty. It is then
 * written back to both places, and the user agent is filled in later on the main thread by
 * UserAgentFetcher.
 */
package com.jalvatia.hound.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalvatia.hound.Hound;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DeviceInfo {

	/**
	 * getUid treats a telephony device ID equal to this all-zero value as missing.
	 */
	public static final String UNIQID_FOR_PAD = "000000000000000";
	private String cid;
	/**
	 * Set to 1 by resolveDeviceId only when a new random ID had to be generated, otherwise 0, and
	 * cleared by getInit after it is read.
	 */
	private int initState;
	private String pid;
	/*
	 * 获取设备ID
	 */
	private String dvid;
	private int screenWidth;
    private int screenHeight;
	
	private String os;
	private String osVersion;
	private String model;
	private String manufacturer;
	private String mac;
	private String imei;
	private String imsi;
	private String operator;
	private String country;
	private String language;
	private String androidId;
	private String chkId;
	private float density;
	private String packageName;
	private String appVersion;
	private boolean tablet;
	/**
	 * Package-private so that UserAgentFetcher can write it from the main thread, and null until
	 * that posted task has run.
	 */
	String userAgent;
	/**
	 * Holds the result of getUid after its first successful call; it stays null if that call
	 * throws, so the next call tries again.
	 */
	private String uidCache = null;
	private Context context;

	/**
	 * Null until init runs, so getInstance returns null before that.
	 */
	private static DeviceInfo instance;
	
	public static final synchronized DeviceInfo getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance, and the Context passed on any later call is
	 * ignored.
	 */
	public static final synchronized void init(Context p_context) {
		if(instance == null) {
			instance = new DeviceInfo(p_context);
		}
	}
	
	public String getAndroidID() {
		return this.androidId;
	}
	
	/*
	 *构造函数，获取手机的基本信息 
	 */
	private DeviceInfo(Context pContext) {
		// The context is stored first because readWifiMac, readNetworkOperator and the other
		// helpers read the field rather than the parameter.
		this.context = pContext;
		//获取手机设备信息
		this.dvid = resolveDeviceId(pContext);
		//获取屏幕尺寸
		initScreenSize(this.context);
		this.os = "Android"; //手机操作系统
		this.osVersion = android.os.Build.VERSION.RELEASE;//手机操作系统版本
		this.model = android.os.Build.MODEL;//手机型号
		this.manufacturer = android.os.Build.MANUFACTURER; //制造商
		if (this.manufacturer == null) {
			this.manufacturer = "unknown";
		}
		this.mac = readWifiMac();
		this.operator = readNetworkOperator();
		this.country = readCountry(); //国家
		this.language = readLanguage(); //语言
		// getCKId is called before androidId is assigned below, so it computes the hashed Android
		// ID itself instead of reading the field.
		this.chkId = getCKId(pContext);
		this.density = readDensity(pContext); //像素密度
		this.tablet = CommonUtils.isTabletDevice(pContext);
		this.packageName = pContext.getPackageName(); //包名
		//appVersion
		this.appVersion = readAppVersion(pContext);
		this.imsi=readImsi(pContext);//imsi号
		this.imei=readImei(pContext);//imei号
		this.pid=Hound.getPid(pContext);//推广渠道id
		this.cid=Hound.getCid(pContext);//子渠道id
		this.androidId=getAndroidID(pContext);//androidid
		
		// Posts the user-agent lookup to the main looper, so userAgent is still null when the
		// constructor returns.
		fetchUserAgent(pContext);
	}
	
	/**
	 * 获取Wifi mac地址
	 * @return
	 */
	private String readWifiMac() {
		// Stays "" without ACCESS_WIFI_STATE; colons are stripped on return, so
		// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		String macString = "";
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifi.getConnectionInfo();
			macString = wifiinfo.getMacAddress();
		}
			
		if (macString == null) {
			macString = "";
		}
		// 去掉mac地址中的":"
		return macString.replaceAll(":", "");
	}
	
	/**
	 * 获取app版本名称
	 * @param context
	 * @return
	 */
	private String readAppVersion(Context context){
		// Returns "" when the package lookup throws NameNotFoundException.
		String result = "";
		PackageManager mPackageManager = context.getPackageManager();
		PackageInfo  mPackageInfo;
		try {
			mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
			if(mPackageInfo != null){
				result = mPackageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	

	/*
	 * 获取设备ID，先从私有目录、共有目录获取，若没有则生成进行保存
	 */
	private String resolveDeviceId(Context ctx){
		
		// Lookup order is private config, then the "/log" file on shared storage, then a fresh
		// random ID, and only the last case sets initState to 1.
		this.initState = 0;
		
		String stored = readStoredDeviceId(ctx);
		if(TextUtils.isEmpty(stored)){
			stored = DeviceInfo.readIdFromStorage(ctx,"/log");
		}
		
		if(TextUtils.isEmpty(stored)){
			this.initState = 1;
			stored = generateRandomId();
		}
		// Writes the ID back to both stores whatever its source, so an ID found in only one store
		// is restored to the other.
		if(!TextUtils.isEmpty(stored)){
			saveDeviceId(ctx, stored);
			writeIdToStorage(ctx, stored,"/log");
		}
		return stored;
	}
	
	/*
	 * 从私有目录获取设备id
	 */
	private String readStoredDeviceId(Context ctx){
		ConfigStore configStore = new ConfigStore(ctx);
		return configStore.getStringConfig("punchboxdeviceid", "");
	}
	
	//保存到私有配置
	private static void saveDeviceId(Context ctx, String deviceId){
		if(!TextUtils.isEmpty(deviceId)){
			ConfigStore configStore = new ConfigStore(ctx);
			configStore.saveStringConfig("punchboxdeviceid", deviceId);
		}
	}
	
	
	//生成随机id
	private String generateRandomId(){
		StringBuilder sb = new StringBuilder();
		// Builds 20 characters from a 32-character alphabet and reduces them to a 40-character hex
		// string through sha1.
		for(int i = 0; i < 20; i++){
			// The index is (int)(random*100) % 32, which is always in 0..31; for example a random
			// value of 0.734 gives 73 % 32 = 9, which picks '0'.
			sb.append("1234567890abcdefghijklmnopqrstuv".charAt( (int)(Math.random() * 100) % 32 ));
		}
		return sha1(sb.toString());
	}

	//保存到sd卡
	private static void writeIdToStorage(Context context, String deviceId, String configFile){
		try{
			String storeApp = "";
			String storeBase = "";

			// The base directory is DCIM when external storage is mounted, else the app cache
			// directory, and the file path is base + configFile, so "/log" gives ".../DCIM/log".
			String state = Environment.getExternalStorageState();
			if(state.equals(Environment.MEDIA_MOUNTED)) {
				File storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				storeBase = storePath.getAbsolutePath();
			} else {
				storeBase = context.getCacheDir().getAbsolutePath();
			}
			File fPath = new File(storeBase + storeApp + configFile);
			if(!fPath.exists()){
				//不存在，则创建
				fPath.createNewFile();
			}else{
				//存在，删除，然后再创建
				fPath.delete();
				fPath.createNewFile();
			}
			// The same ID is written to a second copy under Downloads, or under the cache
			// directory when storage is not mounted, so readIdFromStorage can find it in either
			// place.
			writeFile(fPath,deviceId);

			String storeApp2 = "";
			String storeBase2 = "";

			String state2 = Environment.getExternalStorageState();
			if(state2.equals(Environment.MEDIA_MOUNTED)) {
				File storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				storeBase2 = storePath.getAbsolutePath();
			} else {
				storeBase2 = context.getCacheDir().getAbsolutePath();
			}
			File fPath2 = new File(storeBase2 + storeApp2 + configFile);
			if(!fPath2.exists()){
				//不存在，则创建
				fPath.createNewFile();
			}else{
				//存在，删除，然后再创建
				fPath2.delete();
				fPath.createNewFile();
			}
			writeFile(fPath2,deviceId);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*
	 * 从sd卡中获取id
	 */
	private static String readIdFromStorage(Context pContext, String configFile){
		// Checks the DCIM-based file first and the Downloads-based file second, and returns ""
		// when neither exists.
		String deviceId = "";
			
			String state = Environment.getExternalStorageState();
			String storeBase ="";
			
			if(state.equals(Environment.MEDIA_MOUNTED)) {
				File storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				storeBase = storePath.getAbsolutePath();
			} else {
				storeBase = pContext.getCacheDir().getAbsolutePath();
			}
			String storeApp="";
			File fPath = new File(storeBase + storeApp + configFile);
			if(fPath.exists()){
				deviceId = readFile(fPath);
			}
			else{
				
				String storeBase2 ="";
				String state2 = Environment.getExternalStorageState();
				if(state2.equals(Environment.MEDIA_MOUNTED)) {
					File storePath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					storeBase2 = storePath2.getAbsolutePath();
				} else {
					storeBase2 = pContext.getCacheDir().getAbsolutePath();
				}
				String storeApp2="";
				File fPath2 = new File(storeBase2 + storeApp2 + configFile);
				if(fPath2.exists()){
					deviceId = readFile(fPath2);
				}else{
					deviceId = "";
				}
			}
			
			
		return deviceId;
	}

	/**
	 * Reads the whole file byte by byte and decodes it with the platform default charset; it
	 * returns "" if the file cannot be opened or a read fails.
	 */
	private static String readFile(File f) {
		FileInputStream fin = null;
		ByteArrayOutputStream out = null;
		try {
			fin = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}

		out = new ByteArrayOutputStream();
		try {
			int c = 0;
			while ((c = fin.read()) != -1) {
				out.write(c);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}
		return new String(out.toByteArray());
	}

	/**
	 * Creates or truncates the file through FileOutputStream and writes the string in the default
	 * charset; failures are only printed.
	 */
	private static void writeFile(File f, String value) {
		FileOutputStream fi = null;
		try {
			fi = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			fi.write(value.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	//execute sha1 algorithm计算出一个40个字符的字符串
	private String sha1(String input){
		// Hashes into a 20-byte digest that toHex turns into 40 characters; any exception,
		// including a null input, is logged and yields null.
		try{
	        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
	        mDigest.update(input.getBytes("UTF-8"), 0, input.length());
	        byte[] result = mDigest.digest();
	        return toHex(result);
		}catch(Exception e){
			Logger.i("Environment", "Error generating generating SHA-1: " + e);
			return null;
		}
	}

	//将sha1字节数组转化为40个字符的字符串
	private String toHex(byte[] buf) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// The first pass emits the high nibble and the second the low one; for the byte 0xAB,
			// c>>>4 & 0xf gives 10, which becomes 'a', and buf[i] & 0xf gives 11, which becomes
			// 'b'.
			int c = buf[i];
			c = (c>>>4) & 0xf;
			for (int j = 0; j < 2; j++) {
				if (c>=0 && c<=9) {
					result.append((char)(c +0x30));
				} else {
					result.append((char)(c + 0x61 -10));
				}
				c = buf[i] & 0xf;
			}
		}
		return result.toString();
	}
	
	private String readCountry() {
		return Locale.getDefault().getCountry();
	}
	
	private String readLanguage() {
		Locale locale = Locale.getDefault();
		return  locale.getLanguage();
	}

	private static float readDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 获取网络运营商
	 * @return
	 */
	private String readNetworkOperator() {
		// Returns "" without READ_PHONE_STATE or when the operator code is null.
		String op = "";
		if(context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			op = tm.getNetworkOperator();
		}
		if (op == null) {
			op = "";
		}
		return op;
	}

	@SuppressWarnings("deprecation")
	private static int readOrientation(Context context) {
		int result = 0; // unknown
		Configuration config = context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			result = 3; // landscape
		} else if (config.orientation == 	Configuration.ORIENTATION_PORTRAIT) {
			result = 1; // portrait
		}
		return result;
	}

	/*
	 * 获取imei
	 */
	private String readImei(Context pContext) {
		// Returns "" without READ_PHONE_STATE or when no TelephonyManager is available, and stores
		// the value it reads in imei as well.
		String result = "";
		if(context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm == null) 
				return result;
			result = tm.getDeviceId();
			this.imei = result;
		}
		return result;
	}

	/**
	 * Unlike readImei, returns null when the service is missing but "" when the permission is not
	 * granted.
	 */
	public static String getDeviceId(Context context) {
		String result = "";
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				Logger.i("Environment", "get TELEPHONY_SERVICE failed.");
				return null;
			}
			result = tm.getDeviceId();
		}
		return result;
	}

	/**
	 * Reads the ro.serialno system property through Build's declared getString method by
	 * reflection; any reflection failure leaves the result as "unknown".
	 */
	public static String getDeviceSerial() {
		String serial = "unknown";
		try {
			Class clazz = Class.forName("android.os.Build");
			if (clazz != null) {
				Method method = null;
				try {
					method = clazz.getDeclaredMethod("getString", Class.forName("java.lang.String"));
					if(!method.isAccessible()) {
						method.setAccessible(true);
					}
					serial = (String) method.invoke(new Build(), "ro.serialno");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return serial;
	}

	/**
	 * Reports whether configFile exists under DCIM or Downloads, or under the cache directory when
	 * storage is not mounted, which are the same places saveChannellDToFile creates it.
	 */
	public static boolean getPIDFromSDCard(Context pContext, String configFile) {
		boolean isExist = false;
		
		String state = Environment.getExternalStorageState();
		String storeBase ="";
		
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			File storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			storeBase = storePath.getAbsolutePath();
		} else {
			storeBase = pContext.getCacheDir().getAbsolutePath();
		}
		File fPath = new File(storeBase + File.separator + configFile);
		if(fPath.exists()){
			isExist = true;
		}
		else{
			
			String storeBase2 ="";
			String state2 = Environment.getExternalStorageState();
			if(state2.equals(Environment.MEDIA_MOUNTED)) {
				File storePath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				storeBase2 = storePath2.getAbsolutePath();
			} else {
				storeBase2 = pContext.getCacheDir().getAbsolutePath();
			}
			File fPath2 = new File(storeBase2 + File.separator + configFile);
			if(fPath2.exists()){
				isExist = true;
			} else {
				isExist = false;
			}
		}
		
		return isExist;
	}

	private void fetchUserAgent(Context ctx) {
		Handler mHandler = new Handler(ctx.getMainLooper()); 
		mHandler.post(new UserAgentFetcher(this,ctx));
	}
	
	/*
	 * 获取imsi号
	 */
	private String readImsi(Context pContext) {
		String result = "";
		if(pContext.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm == null) 
				return result;
			this.imsi = tm.getSubscriberId();
			if (this.imsi == null) {
				this.imsi = "";
			}
			return this.imsi;
		}
		return result;
	}
	
	
	/**
	 * Creates an empty file under both the DCIM and Downloads bases if it is missing, without
	 * writing any content; creation errors are only printed.
	 */
	public static void saveChannellDToFile(Context pContext, String configFile) {
		String state = Environment.getExternalStorageState();
		String storeBase ="";
		
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			File storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			storeBase = storePath.getAbsolutePath();
		} else {
			storeBase = pContext.getCacheDir().getAbsolutePath();
		}
		File fPath = new File(storeBase + File.separator + configFile);
		if(!fPath.exists()){
			//不存在，则创建
			try {
				fPath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String storeBase2 ="";
		String state2 = Environment.getExternalStorageState();
		if(state2.equals(Environment.MEDIA_MOUNTED)) {
			File storePath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			storeBase2 = storePath2.getAbsolutePath();
		} else {
			storeBase2 = pContext.getCacheDir().getAbsolutePath();
		}
		File fPath2 = new File(storeBase2 + File.separator + configFile);
		if(!fPath2.exists()){
			//不存在，则创建
			try {
				fPath2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	public boolean IsPad() {
		return tablet;
	}
	/**
	 * Returns the SHA-1 hex of the Android ID rather than the raw value, and null if both settings
	 * lookups throw.
	 */
	public String getAndroidID(Context ctx){
		String androidId = "";
		try{
			androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			Logger.i("Environment", "Settings.Secure.ANDROID_ID: " + androidId);
		}catch(Exception e){
			try{
				androidId = Settings.System.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);
				Logger.i("Environment", "Settings.System.ANDROID_ID: " + androidId);
			}catch(Exception e1){
				Logger.i("Environment", "Error generating ODIN-1: " + e1);
				return null;
			}
		}
		androidId = sha1(androidId);
		
		return androidId;
	}

	public String getAppVersion() {
		return appVersion;
	}
	
	/**
	 * Falls back in order from the hashed Android ID to the telephony device ID, then the MAC
	 * without colons, then a random hashed ID, and an empty or null value moves on to the next
	 * step.
	 */
	public String getCKId(Context ctx){
		String result  = getAndroidID(ctx);
		if(TextUtils.isEmpty(result)){
			result = getDeviceId(ctx);
			if(TextUtils.isEmpty(result)){
				result = readWifiMac();
				if(TextUtils.isEmpty(result)){
					result = generateRandomId();
				}
			}
		}
		return result;
	}
	
	public String getCellInfo(){
		String result = "";
		
		try{
			// Any exception during the permission check is treated like a denied permission and
			// returns "".
			if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
				Logger.e("Environment", "ACCESS_COARSE_LOCATION permission is not allowed");
				return result;
			}
		}catch(Exception e){
			return result;
		}
			
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM){
			GsmCellLocation ll = (GsmCellLocation) tm.getCellLocation();
			if(ll == null)
				result = null;
			else if(tm.getNetworkOperator() == null || tm.getNetworkOperator().length() == 0)
				result = null;
			else{
				StringBuilder sb = new StringBuilder();
				// Builds "cid,mcc,mnc,lac,gsm", splitting the operator code at 3 and 5, so an
				// operator code of "46000" gives "...,460,00,...".
				sb.append(ll.getCid()).append(",").append(tm.getNetworkOperator().substring(0, 3)).append(",").append(tm.getNetworkOperator().substring(3, 5)).append(",").append(ll.getLac()).append(",").append("gsm");
				result = sb.toString();
			}
		}else if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA){
			CdmaCellLocation ll = (CdmaCellLocation) tm.getCellLocation();
			if(ll == null)
				result = null;
			else if(tm.getNetworkOperator() == null || tm.getNetworkOperator().length() == 0)
				result = null;
			else{
				// Uses the first three characters of the operator code when it is longer than
				// three, else "0", followed by station, system and network IDs and "cdma".
				String mnc = "0";
				if(tm.getNetworkOperator().length() > 3)
					mnc = tm.getNetworkOperator().substring(0, 3);
				StringBuilder sb = new StringBuilder();
				sb.append(ll.getBaseStationId()).append(",").append(mnc).append(",").append(ll.getSystemId()).append(",").append(ll.getNetworkId()).append(",").append("cdma");
				result = sb.toString();
			}
		}else{
			// Phone types other than GSM and CDMA, and a missing cell location or operator, give
			// null, whereas a missing permission gives "".
			result = null;
		}
		return result;
	}
	
	public String getChkID() {
		return this.chkId;
	}

	public String getCid() {
		return this.cid;
	}

	public String getCountry() {
		return this.country;
	}

	public float getDensity() {
		return this.density;
	}

	public String getDvid() {
		// Resolves the ID again if it is null, which also writes it back to the config and storage
		// files.
		if(this.dvid == null){
			this.dvid = resolveDeviceId(this.context);
		}
		return this.dvid;
	}

	public String getGPS(){
		String result = "";
		// Prefers the last GPS fix over the last network fix and returns "longitude,latitude"; it
		// is "" without ACCESS_FINE_LOCATION or when neither fix exists.
		if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location llgps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location llnetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if(llgps == null && llnetwork == null)
				result = "";
			else{
				// The pattern always keeps three fraction digits, so 1.5 becomes "1.500", with a dot in
				// any locale.
				DecimalFormat df = new DecimalFormat("####.000", new DecimalFormatSymbols(Locale.US));
				if(llgps != null)
					result = df.format(llgps.getLongitude())+","+df.format(llgps.getLatitude());
				else
					result = df.format(llnetwork.getLongitude())+","+df.format(llnetwork.getLatitude());
			}
		}else{
			result = "";
		}
		
		return result;
	}

	public String getIMEI() {
		return this.imei;
	}
	
	public String getIMSI() {
		return this.imsi;
	}

	public int getInit() {
		// Read-and-clear, so a 1 from a freshly generated ID is reported to the first caller only.
		int value = this.initState;
		this.initState = 0;
		return value;
	}

	public String getLanuage() {
		return this.language;
	}

	public String getMac() {
		return this.mac;
	}

	public String getManual() {
		return this.manufacturer;
	}

	public String getModel() {
		return this.model;
	}

	public int getNetworkNew(){
		// The result is 1 for Wi-Fi, 2 for the listed 2G-type subtypes, 3 for the listed 3G/LTE
		// subtypes, 4 for any other network type with a default proxy host and a nonzero port, and
		// 5 otherwise, which includes mobile subtypes that are not listed.
		int m = 5; // unknown
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		if(ni != null){
			if(ni.getType() == ConnectivityManager.TYPE_WIFI)
				m = 1;
			else if(ni.getType() == ConnectivityManager.TYPE_MOBILE){
				switch(ni.getSubtype()){
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					m = 2;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_LTE:
					m = 3;
					break;
				}
			}else{
				String host = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (!TextUtils.isEmpty(host) && (port != 0)) {
					m = 4;
				}
			}
		}
		
		return m;
	}
	
	
	public String getOS() {
		return this.os;
	}

	public String getOSV() {
		return this.osVersion;
	}

	public String getOperator() {
		return this.operator;
	}

	public int getOrientation() {
		return DeviceInfo.readOrientation(this.context);
	}
	public String getPackageName() {
		return this.packageName;
	}

	public String getPid() {
		return this.pid;
	}

	public int getScreenH() {
		return this.screenHeight;
	}

	public int getScreenW() {
		return this.screenWidth;
	}
	private void initScreenSize(Context ctx) {
    	DisplayMetrics displaysMetrics = ctx.getResources().getDisplayMetrics();
    	if(displaysMetrics != null){
    		int width = displaysMetrics.widthPixels;
    		int height = displaysMetrics.heightPixels;
    		
    		// Always stores the longer side as the width, so a 1080x1920 portrait screen is stored
    		// as width 1920 and height 1080.
    		if(width > height){
    			this.screenWidth = width;
    			this.screenHeight = height;
    		}else{
    			this.screenWidth = height;
    			this.screenHeight = width;
    		}
    	}else{
    		this.screenWidth = 0;
    		this.screenHeight = 0;
    	}
    }
	

	public String getUA() {
		String result = null;
		ConfigStore store = new ConfigStore(context);
		
		// The stored "ua" value, which UserAgentFetcher saves, takes precedence over the in-memory
		// field, so a user agent is available even before the posted fetch runs.
		if(store != null){
			result = store.getStringConfig("ua", "");
			if(!TextUtils.isEmpty(result)){
				return result;
			}
		}
		result = this.userAgent;
		return result;
	}

	// 获取android唯一标识(imei、序列号或随机生成)
	@SuppressLint("NewApi")
	public String getUid(){
		if(uidCache == null){
			try {
				boolean missing = true;
				if(context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if(tm != null) {
						uidCache = tm.getDeviceId();
					}
				}
				// Null, empty, the all-zero pad value and "0" all count as missing; the serial
				// check below also rejects "unknown".
				missing = (uidCache == null) ? true :
						(uidCache.length() == 0 ||
						 uidCache.equals(UNIQID_FOR_PAD) ||
						 uidCache.equals("0"));
				if(!missing) {
					uidCache = uidCache.toLowerCase();
				}
				if(missing){
					uidCache = getDeviceSerial();
					missing = (uidCache == null) ? true :
							(uidCache.length() == 0 ||
							 uidCache.equals(UNIQID_FOR_PAD) ||
							 uidCache.equals("0") ||
							 uidCache.equals("unknown"));
					if(!missing){
						uidCache = uidCache.toLowerCase();
					}
				}
				
				if(missing) {
					StringBuffer sb = new StringBuffer();
					sb.append("EMULATOR");
					for (int i = 0; i < 32; ++i) {
						// Index (int)(random*100) % 30 stays in 0..29, so only the characters '1'
						// through 't' of this alphabet appear; the result is "emulator" plus 32
						// characters, 40 in total.
						sb.append("1234567890abcdefghijklmnopqrstuvw".charAt( (int)(Math.random() * 100) % 30 ));
					}
					uidCache = sb.toString().toLowerCase();
				}

			} catch (Exception e) {
				uidCache = null;
			}
		}
		return uidCache;
	}
}
