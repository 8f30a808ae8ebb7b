package com.ck.android.app.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ck.wechat.app.ResultFlag;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Helpers of the pay SDK: the network and switch checks that answer a handler, the protocol's
 * digest and encoding, and the device facts every request carries.
 */
public class Util {
    static final String TAG = "CKUtil";

    /** What InternetSend.sendPost answers instead of posting while the general switch is off. */
    static final String SWITCH_OFF = "SWITCH IS OFF";

    /**
     * True when a network is up; otherwise sends NO_NET to the handler and returns false.
     */
    public static boolean CheckNetworkEnable(Context context, Handler handler) {
        // The NO_NET message then carries no object.
        return CheckNetworkEnable(context, null, handler);
    }

    /**
     * As above; the NO_NET message carries the payment's callback JSON.
     */
    public static boolean CheckNetworkEnable(Context context, JSONObject callBackJson, Handler handler) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            // Any failure reading connectivity counts as no network, so the handler still hears
            // NO_NET.
            e.printStackTrace();
        }
        Log.d(TAG, "no network");
        // Every false return comes with exactly one NO_NET message, so callers must not report it
        // again.
        Message msg = new Message();
        msg.what = ResultFlag.NO_NET;
        msg.obj = callBackJson;
        handler.sendMessage(msg);
        return false;
    }

    /**
     * True when the server call was not made because the general switch is off; then msg, as
     * GENERAL_SWITCH_OFF, has gone to the handler and the caller sends nothing.
     */
    public static boolean check_General_Switch(String result, Message msg, Handler handler) {
        // The constant comes first, so a null result reads as switch on rather than throwing.
        if (SWITCH_OFF.equals(result)) {
            msg.what = ResultFlag.GENERAL_SWITCH_OFF;
            handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    /**
     * A reply succeeded when its status is "ok".
     */
    public static boolean checkResult(JSONObject jsonObject) {
        // optString gives "" for a missing status, which counts as failure. Case matters, so "OK"
        // fails.
        return "ok".equals(jsonObject.optString("status"));
    }

    /**
     * MD5 of the UTF-8 bytes, in lower-case hex.
     */
    public static String getMd5(String str) {
        try {
            // UTF-8 bytes, so a non-ASCII digest does not depend on the platform charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masked to 0..255 and padded, so every byte gives two digits: 0x0a gives "0a",
                // not "a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this should not occur. It is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * The pay protocol's encoding of a Base64 text: its characters in reverse order.
     */
    public static String ckEncode(String str) {
        // For example, "ab=" becomes "=ba".
        return new StringBuilder(str).reverse().toString();
    }

    /**
     * Undoes ckEncode (a reversal is its own inverse); the server sends its keys so encoded.
     */
    public static String ckEncode_1(String str) {
        return ckEncode(str);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Device id, or "" without READ_PHONE_STATE. */
    public static String getIMEI(Context context) {
        try {
            // The permission is checked first, so a missing permission yields the default instead
            // of a SecurityException.
            if (granted(context, Manifest.permission.READ_PHONE_STATE) && phone(context).getDeviceId() != null) {
                return phone(context).getDeviceId();
            }
        } catch (Exception e) {
            Log.d(TAG, "getIMEI: " + e);
        }
        return "";
    }

    /** Subscriber id, or null without READ_PHONE_STATE or a SIM. */
    public static String getIMSI(Context context) {
        try {
            if (granted(context, Manifest.permission.READ_PHONE_STATE)) {
                // A null id, as without a SIM, is passed through unlike getIMEI's "".
                return phone(context).getSubscriberId();
            }
        } catch (Exception e) {
            Log.d(TAG, "getIMSI: " + e);
        }
        return null;
    }

    /** Line 1 number, or null when unknown. */
    public static String getPhoneNum(Context context) {
        try {
            if (granted(context, Manifest.permission.READ_PHONE_STATE)) {
                return phone(context).getLine1Number();
            }
        } catch (Exception e) {
            Log.d(TAG, "getPhoneNum: " + e);
        }
        return null;
    }

    /** The SIM's operator name (the carrier), or "". */
    public static String getIsp(Context context) {
        // No permission check here, since getSimOperatorName needs none.
        String isp = phone(context) == null ? null : phone(context).getSimOperatorName();
        return isp == null ? "" : isp;
    }

    /** Operating-system type. */
    public static String getOst(Context context) {
        return "android";
    }

    /** Last known position as "latitude,longitude", or "" without permission or fix. */
    public static String getGPS(Context context) {
        try {
            // Either location permission is enough, since only the network provider is asked.
            if (granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only a cached fix is read and no new one is requested, so it may be old or
                // absent.
                Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    // Full double precision, joined by a comma with no space.
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getGPS: " + e);
        }
        return "";
    }

    /** Screen size in pixels, "width*height". */
    public static String getSr(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so the values swap on rotation: 1080*1920 in portrait,
        // 1920*1080 in landscape.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** Screen orientation, "landscape" or "portrait". */
    public static String getOri(Context context) {
        // Every other value, undefined included, reads as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    /** Kind of the active network ("WIFI", "MOBILE", ...), or "" when none. */
    public static String getNet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.getTypeName();
            }
        } catch (Exception e) {
            Log.d(TAG, "getNet: " + e);
        }
        return "";
    }

    /** The app's version name, or "". */
    public static String getAppv(Context context) {
        try {
            // Flags 0, because only the version name is needed.
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The SDK's own device id, kept by CCUniqueID. */
    public static String getCkid(Context context) {
        String id = new CCUniqueID().getUniqId(context);
        return id == null ? "" : id;
    }

    /** Wi-Fi MAC address, or "" without ACCESS_WIFI_STATE. */
    public static String getMACAddress(Context context) {
        try {
            if (granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                // The application context keeps the WifiManager from holding on to an activity.
                WifiInfo info = ((WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getMACAddress: " + e);
        }
        return "";
    }

    /** Device type: the model. */
    public static String getDt() {
        return Build.MODEL;
    }

    /** Operating-system version. */
    public static String getOsv() {
        return Build.VERSION.RELEASE;
    }

    /** "1" when the device is rooted (an su binary is there), else "0". */
    public static String getJb() {
        // Only these two paths are looked at, so an su binary elsewhere reads as "0".
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
    }

    /** The device, as maker and model. */
    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Country code of the locale. */
    public static String getCc() {
        return Locale.getDefault().getCountry();
    }

    /** Language of the locale. */
    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /** Android API level. */
    public static String getSDK() {
        // Sent as text, like every other device fact.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** The first IPv4 address that is not loopback, or null. */
    public static String getIP() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null
                    && en.hasMoreElements();) {
                // IPv4 only: 4-byte addresses pass and 16-byte IPv6 ones are skipped. "First"
                // follows the order the interfaces are listed in.
                for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getIP: " + e);
        }
        // Null, not "", when nothing matches, unlike most getters here.
        return null;
    }
}
