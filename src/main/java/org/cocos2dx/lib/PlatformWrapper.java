/*
 * Static platform bridge: initialized() stores the activity, the GL view and a Handler, and the
 * other methods use them for settings, device identity, network state, external storage files,
 * logging and starting other apps. Typed key-value settings share one Hashtable. Getters load a
 * key from SharedPreferences on first use and cache it, and setters only change the cache.
 * saveUserDefault writes changed entries back, called directly, through dataFlush, or off the UI
 * thread through saveUserDefaultAsync. The device ID is worked out once and kept in deviceUid.
 * Many lookups catch exceptions and return a default such as 0, null, false or an empty string.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.cocos2dx.FishingJoy2.FishingJoyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlatformWrapper {
	/**
	 * Off by default, so the two-argument LogD prints nothing until setOutputLogEnable(true); the
	 * three-argument form can force a message out per call.
	 */
	private static boolean outputLogEnable = false;
	/**
	 * Static, so after the first initialized() call it stays false for the rest of the process,
	 * and later calls skip session reporting.
	 */
	protected static boolean mIsStartGame = true;

	public static void LogD(String pLog) {
	  LogD("Wrapper", pLog);
	}

	public static void LogD(String pTag, String pLog) {
		if (outputLogEnable) {
			Log.d(pTag, pLog);
		}
	}
  
	public static void LogD(String pTag, String pLog, boolean pShow) {
		if (pShow || outputLogEnable) {
			Log.d(pTag, pLog);
		}
	}

	public static String stripFileProtocol(String pFilePath) {
	  if (pFilePath.startsWith("file://")) {
		  return pFilePath.substring(7);
	  }
	  return pFilePath;
	}
  
	private static File toFile(String pFilename) {
	  return new File(stripFileProtocol(pFilename));
	}

	//flush
	public static void dataFlush()
	{
	  // Synchronous: writes the cache on the calling thread, unlike saveUserDefaultAsync.
	  PlatformWrapper.saveUserDefault();
	}

	//android
	static Activity activity = null;
	/**
	 * Set together with activity in initialized() and handed out by getCocos2dxGLSurfaceView.
	 */
	private static Cocos2dxGLSurfaceView glSurfaceView = null;
	static ActivateDataAdapter activateDataAdapter = null;

	/**
	 * Logs when initialized() has not run yet but still returns null, so callers must check for it
	 * or rely on their own try/catch.
	 */
	public static Activity getActivity() {
		if (activity == null) {
			LogD("getActivity null!!!");
		}
		return activity;
	}
  
	public static Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
	  if (glSurfaceView == null) {
		  LogD("getCocos2dxGLSurfaceView null!!!");
	  }
	  return glSurfaceView;
	}

	public static void setActivateDataAdapter(ActivateDataAdapter pAdapter) {
	  activateDataAdapter = pAdapter;
	}

	/**
	 * Fixed value; getSecretKey appends it to the channel ID string before hashing.
	 */
	public static String getAppID() {
	  return "100002";
	}

	//userDefault处理
	private static Hashtable<String, Object> userDefaultCache = new Hashtable<String, Object>();
	/**
	 * Set by saveUserDefaultAsync and cleared by SaveUserDefaultAsyncTask.onSaveFinished, so
	 * repeated calls while a save is queued or running post nothing new.
	 */
	static Boolean saveUserDefaultPending = new Boolean(false);

	/**
	 * Backed by the activity's private UserDefaultsPreference file. Before initialized() sets an
	 * activity this returns null, so getters fall back to their defaults and saveUserDefault
	 * writes nothing.
	 */
	private static SharedPreferences getUserDefaultPreferences() {
	  if (getActivity() != null) {
		  return activity.getSharedPreferences("UserDefaultsPreference", android.content.Context.MODE_PRIVATE);
	  }
    
	  LogD("getUserDefaultPreference return null !");
	  return null;
	}

	public static boolean getBooleanForKey(String pKey) {
	  return getBooleanForKey(pKey, false);
	}

	/**
	 * The first read of a key loads it from preferences, or takes the default, and caches it.
	 * Later reads come only from the cache, so a setter's unsaved value wins. The cached object
	 * must be a Boolean, or the cast below throws.
	 */
	public static boolean getBooleanForKey(String pKey, boolean pDefaultValue) {
	  boolean ret = pDefaultValue;

	  synchronized (userDefaultCache) {
		  Object valueObj = userDefaultCache.get(pKey);
		  if (valueObj == null) {
			  SharedPreferences prefs = getUserDefaultPreferences();
			  if (prefs != null) {
				  ret = prefs.getBoolean(pKey, pDefaultValue);
			  }
			  userDefaultCache.put(pKey, ret);
		  } else {
			  ret = ((Boolean) valueObj).booleanValue();
		  }
	  }

	  LogD("getBooleanForKey(" + pKey + "):" + ret);
	  return ret;
	}
  
	public static double getDoubleForKey(String pKey) {
	  return getDoubleForKey(pKey, 0.0);
	}

	/**
	 * Preferences hold this number as a float, so it is read with getFloat and widened; a stored
	 * value of another type prints a stack trace, leaves the default and caches it.
	 */
	public static double getDoubleForKey(String pKey, double pDefaultValue) {
	  double ret = pDefaultValue;
    
	  synchronized (userDefaultCache) {
		  Object valueObj = userDefaultCache.get(pKey);
		  if (valueObj == null) {
			  SharedPreferences prefs = getUserDefaultPreferences();
			  if (prefs != null) {
				  try {
					  ret = prefs.getFloat(pKey, (float) pDefaultValue);
				  } catch (java.lang.ClassCastException e) {
					  e.printStackTrace();
				  }
			  }
			  // Caches a Double; saveUserDefault writes it back as a float.
			  userDefaultCache.put(pKey, ret);
		  } else {
			  ret = ((Double) valueObj).doubleValue();
		  }
	  }

	  LogD("getDoubleForKey(" + pKey + "):" + ret);
	  return ret;
	}
  
	public static float getFloatForKey(String pKey) {
	  return getFloatForKey(pKey, 0.0f);
	}

	/**
	 * Same load-then-cache path as getBooleanForKey; a cache hit must hold a Float for the cast.
	 */
	public static float getFloatForKey(String pKey, float pDefaultValue) {
	  float ret = pDefaultValue;
    
	  synchronized (userDefaultCache) {
		  Object valueObj = userDefaultCache.get(pKey);
		  if (valueObj == null) {
			  SharedPreferences prefs = getUserDefaultPreferences();
			  if (prefs != null) {
				  try {
					  ret = prefs.getFloat(pKey, pDefaultValue);
				  } catch (java.lang.ClassCastException e) {
					  e.printStackTrace();
				  }
			  }
        
			  userDefaultCache.put(pKey, ret);
		  } else {
			  ret = ((Float) valueObj).floatValue();
		  }
	  }

	  LogD("getFloatForKey(" + pKey + "):" + ret);
	  return ret;
	}

	public static int getIntegerForKey(String pKey) {
	  return getIntegerForKey(pKey, 0);
	}

	/**
	 * Same load-then-cache path; a cache hit must hold an Integer.
	 */
	public static int getIntegerForKey(String pKey, int pDefaultValue) {
	  int ret = pDefaultValue;
    
	  synchronized (userDefaultCache) {
		  Object valueObj = userDefaultCache.get(pKey);
		  if (valueObj == null) {
			  SharedPreferences prefs = getUserDefaultPreferences();
			  if (prefs != null) {
				  ret = prefs.getInt(pKey, pDefaultValue);
			  }
      
			  userDefaultCache.put(pKey, ret);
		  } else {
			  ret = ((Integer) valueObj).intValue();
		  }
	  }

	  LogD("getIntegerForKey(" + pKey + "):" + ret);
	  return ret;
	}
  
	public static String getStringForKey(String pKey) {
	  return getStringForKey(pKey, "");
	}
  
	/**
	 * Same load-then-cache path; only the length is logged, so "abc" logs len:3.
	 */
	public static String getStringForKey(String pKey, String pDefaultValue) {
	  String ret = pDefaultValue;
    
	  synchronized (userDefaultCache) {
		  Object valueObj = userDefaultCache.get(pKey);
		  if (valueObj == null) {
			  SharedPreferences prefs = getUserDefaultPreferences();
			  if (prefs != null) {
				  ret = prefs.getString(pKey, pDefaultValue);
			  }
      
			  userDefaultCache.put(pKey, ret);
		  } else {
			  ret = (String) valueObj;
		  }
	  }
    
	  LogD("getStringForKey(" + pKey + ")len:" + ret.length());
	  return ret;
	}
  
	/**
	 * Setters only touch the in-memory cache, and nothing reaches preferences until
	 * saveUserDefault runs. Hashtable.put locks the table itself, the same monitor the getters
	 * synchronize on.
	 */
	public static void setBooleanForKey(String pKey, boolean pValue) {
	  LogD("setBooleanForKey(" + pKey + "):" + pValue);
	  userDefaultCache.put(pKey, pValue);
	}
  
	/**
	 * Cached as a Double, which saveUserDefault narrows to a float when it writes.
	 */
	public static void setDoubleForKey(String pKey, double pValue) {
	  LogD("setFloatForKey(" + pKey + "):" + pValue);
	  userDefaultCache.put(pKey, pValue);
	}
  
	public static void setFloatForKey(String pKey, float pValue) {
	  LogD("setFloatForKey(" + pKey + "):" + pValue);
	  userDefaultCache.put(pKey, pValue);
	}
  
	public static void setIntegerForKey(String pKey, int pValue) {
	  LogD("setIntegerForKey(" + pKey + "):" + pValue);
	  userDefaultCache.put(pKey, pValue);
	}
  
	public static void setStringForKey(String pKey, String pValue) {
	  LogD("setStringForKey(" + pKey + ")len:" + pValue.length());
	  userDefaultCache.put(pKey, pValue);
	}
  
	/**
	 * Posts to the UI handler so the toast is built on that thread; the toast is dropped silently
	 * if initialized() has not created the handler.
	 */
	public static void toast(String pMessage, int pDuration) {
	  if (uiHandler != null) {
		  uiHandler.post(new ToastRunnable(pMessage, pDuration));
	  }
	}
  
	/**
	 * Holds the cache's monitor for the whole pass, so getters and setters wait until it ends.
	 * Every cached entry is compared with preferences, only changed ones are put, and one commit
	 * writes them together.
	 */
	public static void saveUserDefault() {
	  int insertCount = 0, totalCount = 0;
    
	  LogD("saveUserDefault begin:");
	  synchronized (userDefaultCache) {
		  SharedPreferences prefs = getUserDefaultPreferences();
		  if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			Object valueObj;
      
			LogD(String.format("userDefaultCache has %d key-value pairs", userDefaultCache.size()));
			for (Map.Entry<String, Object> entry : userDefaultCache.entrySet()) {
				totalCount++;
        
				String key = entry.getKey();
				valueObj = entry.getValue();
        
				if (valueObj instanceof Boolean) {
					boolean newValue = ((Boolean) valueObj).booleanValue();
					// Writes a key only when it is absent or differs from the stored value, so
					// a value equal to the type default (false, 0, 0.0f, "") is kept too.
					if (!prefs.contains(key) || newValue != prefs.getBoolean(key, false)) {
						editor.putBoolean(key, newValue);
						insertCount++;
					}
				}
				else if (valueObj instanceof Float || valueObj instanceof Double) {
					// Double values are narrowed here, so a cached 0.1 is stored and compared as
					// 0.1f.
					float newValue = ((Number) valueObj).floatValue();
					if (!prefs.contains(key) || newValue != prefs.getFloat(key, 0.0f)) {
						editor.putFloat(key, newValue);
						insertCount++;
					}
				}
				else if (valueObj instanceof Integer) {
					int newValue = ((Integer) valueObj).intValue();
					if (!prefs.contains(key) || newValue != prefs.getInt(key, 0)) {
						editor.putInt(key, newValue);
						insertCount++;
					}
				}
				else if (valueObj instanceof String) {
					String newValue = (String) valueObj;
					if (!prefs.contains(key) || !newValue.equals(prefs.getString(key, ""))) {
						editor.putString(key, newValue);
						insertCount++;
					}
				}
				else {
					// Unsupported types are logged and skipped, and stay in the cache unsaved.
					LogD("Can't deal with this type:" + valueObj.getClass().getName());
				}
			}
			LogD(String.format("%d of %d key-value pairs in userDefaultCache has been update to preference.", insertCount, totalCount));
			// commit() writes to storage on the calling thread before returning.
			editor.commit();
		}
	  }
    
	  LogD("saveUserDefault end!");
	}
  
	/**
	 * Coalesces saves. The first call posts a SaveUserDefaultRunnable to the UI handler, which
	 * starts SaveUserDefaultAsyncTask; that task runs saveUserDefault in the background and clears
	 * the pending flag when done. Requires initialized() to have created the handler.
	 */
	public static void saveUserDefaultAsync() {
	  synchronized (saveUserDefaultPending) {
		  if (!saveUserDefaultPending.booleanValue()) {
			  saveUserDefaultPending = true;
			  LogD("saveUserDefaultAsync");
			  getUIHandler().post(new SaveUserDefaultRunnable());
		  }
	  }
	}

	//mac 地址
	public static String getLocalMacAddress() {
	  // The stored ServerGenMac value is returned only if the Wi-Fi lookup below throws, for
	  // example with no activity set; otherwise the adapter's reported address replaces it.
	  String macAddr = getStringForKey("ServerGenMac");

	  try {
		  WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		  WifiInfo info = wifi.getConnectionInfo();
		  macAddr = info.getMacAddress();
	  } catch (Exception e) {
		  e.printStackTrace();
	  }

	  return macAddr;
	}

	//md5
	public static String getMd5String(String pMessage) {
	  // Hex-encodes the MD5 of the message's UTF-8 bytes as 32 lowercase characters; returns the
	  // empty string if the digest cannot be made.
	  String ret = "";
	  MessageDigest digester = null;
	  try {
		  digester = MessageDigest.getInstance("MD5");
		  digester.reset();
		  digester.update(pMessage.getBytes("UTF-8"));
	  } catch (Exception e) {
		  e.printStackTrace();
		  return ret;
	  }

	  byte[] bytes = digester.digest();
	  StringBuffer sb = new StringBuffer();
	  for (int i = 0; i < bytes.length; i++) {
		  // Pads single-digit hex so each byte takes two characters: byte 0x0A gives "a" and is
		  // written as "0a".
		  if (Integer.toHexString(0xff & bytes[i]).length() == 1) {
			  sb.append("0").append(Integer.toHexString(0xff & bytes[i]));
		  } else {
			  sb.append(Integer.toHexString(0xff & bytes[i]));
		  }
	  }

	  ret = sb.toString();
	  return ret;
	}

	//设备类型
	public static String getDeviceName() {
	  // Spaces are removed from the joined string, so manufacturer "A B" and model "C 1" give
	  // "AB-C1".
	  String name = (android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL)
			  .replace(" ", "");
	  return name;
	};
    
	//系统版本
	public static String getOsVersion() {
	  String os = "Android-" + android.os.Build.VERSION.RELEASE;
	  return os;
	}

	//密钥
	public static String getSecretKey() {
	  // MD5 of the channel ID string followed by the fixed app ID, so the result changes only when
	  // the channel string changes.
	  String channelIDString = NativeWrapper.getChannalIDString();
	  String appIDString = getAppID();
    
	  String ret = getMd5String(channelIDString + appIDString);
	  return ret;
	}

	//log输出
	public static boolean getOutputLogEnable() {
		return outputLogEnable;
	}

	public static void setOutputLogEnable(boolean enable) {
		outputLogEnable = enable;
	}

	//uid
	public static String getUid() {
	  // Resolved once and cached in deviceUid. The activity's getCurUID is tried first, and
	  // getUidCommon is used if that throws or yields null or an empty string.
	  if (deviceUid == null) {
		  try {
			  deviceUid = ((FishingJoyActivity)PlatformWrapper.getActivity()).getCurUID();
		  } catch (Exception e) {
			  e.printStackTrace();
			  deviceUid = null;
		  }

		  if (deviceUid == null || deviceUid.equals(""))
		  {
			  // Cleared first because getUidCommon returns deviceUid directly whenever it is
			  // non-null, which here would hand back the empty string.
			  deviceUid = null;
			  deviceUid = getUidCommon();
		  }
	  }
    
	  return deviceUid;
	}

	private static String deviceUid = null;

	/**
	 * Tries, in order, the telephony device ID, then Build.SERIAL on API 9+ when the first is
	 * missing or one of the listed placeholders, then an emulator ID kept in the tjcPrefrences
	 * file. Any exception leaves deviceUid null.
	 */
	public static String getUidCommon() {
	  if (PlatformWrapper.deviceUid != null) {
		  return PlatformWrapper.deviceUid;
	  }
    
	  boolean emulator = false;
	  Context context = PlatformWrapper.getActivity();
    
	  try {
		  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		  if (tm != null) {
			  deviceUid = tm.getDeviceId();
		  }
		  LogD("deviceID: " + deviceUid);
      
		  if (deviceUid == null) {
			  LogD("Device id is null.");
			  emulator = true;
		  } else if (deviceUid.length() == 0
				  || deviceUid.equals("000000000000000")
				  || deviceUid.equals("0")) {
			  LogD("Device id is empty or an emulator.");
			  emulator = true;
		  } else {
			  deviceUid = deviceUid.toLowerCase();
			  emulator = false;
		  }

		  LogD("ANDROID SDK VERSION: " + android.os.Build.VERSION.SDK_INT);

		  // The serial check also rejects "unknown"; an accepted serial clears the emulator flag,
		  // so no generated ID is used.
		  if (emulator && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			  LogD("TRYING TO GET SERIAL OF 2.3+ DEVICE...");
			  deviceUid = android.os.Build.SERIAL;
			  LogD("====================");
			  LogD("SERIAL: deviceID: [" + deviceUid + "]");
			  LogD("====================");

			  if (deviceUid == null) {
				  LogD("SERIAL: Device id is null.");
				  emulator = true;
			  } else if ( deviceUid.length() == 0 ||
					  deviceUid.equals("000000000000000") ||
					  deviceUid.equals("0") ||
					  deviceUid.equals("unknown")) {
				  LogD("SERIAL: Device id is empty or an emulator.");
				  emulator = true;
			  } else {
				  deviceUid = deviceUid.toLowerCase();
				  emulator = false;
			  }
		  }
      
		  if (emulator) {
			  SharedPreferences prefs = context.getSharedPreferences(
					  "tjcPrefrences", Context.MODE_PRIVATE);
			  StringBuffer sb = new StringBuffer();
			  sb.append("EMULATOR");
        
			  String savedId = prefs.getString("emulatorDeviceId", null);
			  // A previously generated ID is reused, so the value stays the same across launches.
			  if (savedId != null && !savedId.equals("")) {
				  PlatformWrapper.deviceUid = savedId;
			  } else {
				  int i = 0;
				  while (i<32) {
					  // Math.random()*100 gives 0..99, and %30 maps it to an index 0..29 of the
					  // character string.
					  int j = (int) (Math.random() * 100) % 30;
					  char c = "1234567890abcdefghijklmnopqrstuvw".charAt(j);
					  sb.append(c);
					  i++;
				  }
          
				  // The result is "EMULATOR" plus 32 characters, 40 in all, lowercased so the
				  // prefix reads "emulator"; it is saved for later launches.
				  PlatformWrapper.deviceUid = sb.toString().toLowerCase();
				  
				  SharedPreferences.Editor ed = prefs.edit();
				  ed.putString("emulatorDeviceId", PlatformWrapper.deviceUid);
				  ed.commit();
			  }
		  }
	  } catch (Exception ex) {
		  LogD("Error getting deviceID. e: " + ex.toString());
		  PlatformWrapper.deviceUid = null;
	  }
    
	  LogD("getUid:" + PlatformWrapper.deviceUid);
	  return PlatformWrapper.deviceUid;
	}

	//版本信息
	public static int getVersionCode() {
		// Returns 0 if there is no activity or the package lookup fails; getVersionName returns
		// null in the same cases.
		int versionCode = 0;
		try {
			String pkgName = activity.getPackageName();
			versionCode = activity.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		} catch (Exception e) {
		}
		LogD("getVersionCode return " + versionCode);
		return versionCode;
	}

	public static String getVersionName() {
		String versionName = null;
		try {
			String pkgName = activity.getPackageName();
			versionName = activity.getPackageManager().getPackageInfo(pkgName, 0).versionName;
		} catch (Exception e) {
		}
		LogD("getVersionName return " + versionName);
		return versionName;
	}

	//网络
	public static boolean isUsingWifi() {
	  // True only when the Wi-Fi network info reports CONNECTED; isUsing3G applies the same test
	  // to the mobile network.
	  if (activity == null) {
		  LogD("isUsingWifi han't find tCocos2dxActivity yet!!!");
		  return false;
	  }
    
	  try {
		  ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  if (net != null && net.getState() == NetworkInfo.State.CONNECTED) {
			  return true;
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  LogD("isUsingWifi return false!");
	  return false;
	}

	public static boolean isUsing3G() {
	  if (activity == null) {
		  LogD("isUsingInternet han't find tCocos2dxActivity yet!!!");
		  return false;
	  }
    
	  try {
		  ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		  if (net != null && net.getState() == NetworkInfo.State.CONNECTED) {
			  return true;
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  LogD("isUsing3G return false!");
	  return false;
	}
  
	public static boolean networkAvailable() {
	  // The native networking switch is checked first, so this returns false while the switch is
	  // off, whatever the device state.
	  if (! NativeWrapper.nativeNetworkingEnabled())
		  return false;
    
	  if (activity == null) {
		  LogD("networkAvailable han't find tCocos2dxActivity yet!!!");
		  return false;
	  }
    
	  try {
		  ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		  // Unlike the two checks above, this asks only whether the active network, of any type,
		  // is available, not whether it is connected.
		  if ((activeNetInfo != null) && (activeNetInfo.isAvailable()))
			  return true;
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  LogD("networkAvailable return false!");
	  return false;
	}

	//打开外部app
	public static boolean openThirdApp(String packageName, String className) {
	  // Starts an explicit component; false covers any exception, such as a missing target class
	  // or no activity set.
	  boolean ret = true;
    
	  try {
		  ComponentName cn = new ComponentName(packageName, className);
		  Intent intent = new Intent();
		  intent.setComponent(cn);
		  PlatformWrapper.getActivity().startActivity(intent);
	  } catch (Exception e) {
		  e.printStackTrace();
		  ret = false;
	  }
    
	  return ret;
	}

	//打开网页
	public static void openWebPage(String pUrl) {
	  // Any exception from starting the view intent is only printed.
	  try {
		  Uri uri = Uri.parse(pUrl);
		  Intent i = new Intent(Intent.ACTION_VIEW, uri);
		  PlatformWrapper.getActivity().startActivity(i);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	}

	//sdcard
	public static String getSDCardData(String pFileName) {
	  // Returns an empty string for an empty name, unmounted storage, a missing file or any read
	  // error. The file is read whole, decompressed with HttpUtils and decoded as UTF-8, matching
	  // setSDCardData, which stores compressed bytes.
	  String str = "";
	  if (!pFileName.equals("")) {
		  String storageState = Environment.getExternalStorageState();

		  if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			  try {
				  String sd = Environment.getExternalStorageDirectory().toString();
				  File file = new File(sd + "/" + pFileName);
				  if (file.exists()) {
					  FileInputStream fis;
					  fis = new FileInputStream(file);

					  byte[] b = HttpUtils.getBytes(fis);
					  byte[] result = HttpUtils.decompress(b);
					  String message = new String(result, "UTF-8");
					  str = message;

					  fis.close();
				  }
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
			  }
		  }
	  }

	  return str;
	}

	public static void setSDCardData(String pFileName, String pMessage) {
	  // Overwrites any file of that name under the external storage root with the compressed
	  // message bytes. Nothing happens for an empty name or unmounted storage, and write errors
	  // are only printed.
	  if (!pFileName.equals("")) {
		  String storageState = Environment.getExternalStorageState();

		  // 如果sdcard插入在手机上
		  if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			  try {
				  String sd = Environment.getExternalStorageDirectory().toString();
				  File file = new File(sd + "/" + pFileName);
				  FileOutputStream fos;

				  fos = new FileOutputStream(file);

				  byte[] result = HttpUtils.compress(pMessage.getBytes());
				  fos.write(result);
				  fos.close();
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
			  }
		  }
	  }
	}

  	//删除sdcard文件
	public static void removeSDCardFile(String pFileName) {
	  // Refuses non-empty directories and reports failed deletes by throwing, but the catch below
	  // swallows both, so the caller gets no signal of failure.
	  String excepStr;
    
	  try {
		  String state = Environment.getExternalStorageState();
		  if (Environment.MEDIA_MOUNTED.equals(state)) {
			  String rootDirStr = Environment.getExternalStorageDirectory()
					  .toString();
			  File rootDir = toFile(rootDirStr + "/" + pFileName);
        
			  if (rootDir.isDirectory() && rootDir.list().length > 0) {
				  excepStr = "You can't delete a directory that is not empty.";
				  throw (new Exception(excepStr));
			  }
        
			  if (!rootDir.delete()) {
				  excepStr = "delete failed.";
				  throw (new Exception(excepStr));
			  }
		  }
	  } catch (Exception e) {
	  }
	}

	//imsi
	public static String getImsiNumber() {
	  // Returns null when the activity or telephony service is unavailable, since the exception is
	  // caught.
	  String ret = null;
	  try {
		  TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(
				  Context.TELEPHONY_SERVICE);
		  ret = telephonyManager.getSubscriberId();
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return ret;
	}

  	//电话号码
	public static String getPhoneNumber() {
	  String ret = null;
	  try {
		  TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(
				  Context.TELEPHONY_SERVICE);
		  ret = telephonyManager.getLine1Number();

		  // Keeps the last 11 characters, so a 14-character number loses its first 3.
		  if (ret != null && ret.length() > 11) {
			  ret = ret.substring(ret.length() - 11);
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return ret;
	}

	private static Handler uiHandler;

	/**
	 * Must run before the methods that use activity or the UI handler. new Handler() binds to the
	 * calling thread's looper, so posted alerts, toasts and saves run on whichever thread calls
	 * this first.
	 */
	public static void initialized(Activity pActivity, Cocos2dxGLSurfaceView pSurfaceView) {
	  activity = pActivity;
	  glSurfaceView = pSurfaceView;
    
	  if (uiHandler == null) {
		  uiHandler = new Handler();
	  }

	  // Session reporting runs once per process because the flag is cleared right after, so a
	  // later call with a new activity only swaps the references.
	  if (PlatformWrapper.mIsStartGame) {
		  SessionReporter.checkIsNewUser();
		  SessionReporter.checkIsUpdated();
		  SessionReporter.uploadSessionData();
		  SessionReporter.refreshSessionData();
		  PlatformWrapper.mIsStartGame = false;
	  }
	}

	public static Handler getUIHandler() {
	  if (uiHandler == null) {
		  LogD("getUIHandler null !!!");
	  }
	  return uiHandler;
	}

  	//root权限
	public static boolean hasRootPermission() {
	  // Reports root only by whether an su binary exists at either of the two fixed paths.
	  boolean rootPermission = false;

	  try {
		  File suFile = new File("/system/bin/su");
		  File suFile2 = new File("/system/xbin/su");

		  if (suFile.exists() || suFile2.exists()) {
			  rootPermission = true;
		  }
	  } catch (Exception e) {

	  }

	  return rootPermission;
	}

  	//sdkversion
	public static boolean isLessThanAndroidSDK233() {
	  // True below API 10 (GINGERBREAD_MR1), that is, for API 9 and earlier.
	  if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
		  return true;
	  }
	  return false;
	}

  	//检查包的存在
	public static boolean isPackageExist(String pPackageName) {
	  // Linear scan of all installed applications for an exact package name match; it needs a
	  // non-null activity, as no exception is caught here.
	  boolean bExist = false;
    
	  PackageManager packageManager = activity.getPackageManager();
    
	  List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
	  Iterator<ApplicationInfo> it = packages.iterator();
    
	  while (it.hasNext()) {
		  ApplicationInfo packageinfo = it.next();
		  if (packageinfo.packageName.equals(pPackageName)) {
			  bExist = true;
			  break;
		  }
	  }
    
	  return bExist;
	}
}
