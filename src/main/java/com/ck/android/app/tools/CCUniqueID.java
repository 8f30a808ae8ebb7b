/*
 * Produces one UUID string per device and keeps it as a JSON record in two stores. The record also
 * holds the Android ID, IMEI, MAC and a write time. One store is an app-private SharedPreferences
 * entry. The other is a file named clog in the DCIM and MUSIC public directories, or in the app
 * cache directory when external storage is not mounted. getUniqId reads both stores and the
 * current device fields, and takes a stored ID only when at least one field of its record matches
 * this device; otherwise it builds a new UUID. It then rewrites whichever store is missing or
 * differs, and keeps the result in static fields for later calls.
 */
package com.ck.android.app.tools;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唯一ID生产
 */
public class CCUniqueID {
    private static final String TAG = CCUniqueID.class.getName();
    private static final String COCO_SHAREDPREF_NAME = "coco_pref";
    private static final String COCO_UNIQUE_ID = "cocouid";
    /**
     * Appended directly to a directory path, so it needs its leading slash; the same name is used
     * in every directory that is written or read.
     */
    private static final String ID_FILE_NAME = "/clog";
    /**
     * JSON keys of the stored record; reading and writing must use the same names or records
     * already on disk stop matching.
     */
    private static final String KEY_UNIQ_ID = "uniqid";
    private static final String KEY_ANDROID_ID = "anid";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_MAC = "mac";
    private static final String KEY_TIME = "time";
    /** The MAC that Android 6 and later report for every device, colons removed. */
    private static final String NO_MAC = "020000000000";

    /**
     * Static, so shared by every instance. Once mUniqId is non-empty, getUniqId returns it, and
     * these device fields keep the values read on that first computing call.
     */
    private static String mUniqId = null;
    private static String mAnid = null;
    private static String mImei = null;
    private static String mMac = null;
    /**
     * Per instance, unlike the ID fields, and opened lazily by whichever preference read or save
     * runs first.
     */
    private SharedPreferences mPref = null;

    /**
     * Description:生产唯一ID 内部实现：先是对比preference里的数据和sdcard中的数据 　
     */
    public String getUniqId(Context mContext) {
        // The work below runs again on each call for as long as mUniqId is still empty.
        if (TextUtils.isEmpty(mUniqId)) {
            String prefStr = getDeviceInfoFromPreference(mContext);
            String sdcardStr = getDeviceInfoFromSdcard(mContext);
            // Read before any branch because compareSingleCache, compareBothCache and
            // composeJsonString all use these static fields instead of parameters.
            mAnid = getAndroidID(mContext);
            mImei = getIMEI(mContext);
            mMac = getMacAddress(mContext);
            // Four cases follow. If neither store has data, a new ID goes to both. Next come only
            // the SD copy present and only the preference copy present; if both exist,
            // compareBothCache decides.
            if (TextUtils.isEmpty(prefStr) && TextUtils.isEmpty(sdcardStr)) {
                mUniqId = deviceUniqueIdentifier(mAnid, mImei);
                String jsonStr = composeJsonString();
                // composeJsonString gives empty on a JSON error; nothing is saved then, but the
                // new ID is still returned for this process.
                if (!TextUtils.isEmpty(jsonStr)) {
                    saveDeviceInfoToPreference(mContext, jsonStr);
                    saveDeviceInfoToSDCard(mContext, jsonStr);
                }
            } else if (TextUtils.isEmpty(prefStr)) {
                // compareSingleCache returns the stored ID only when the record matches this
                // device; empty means a foreign or unparsable record, which is replaced by a new
                // ID in both stores.
                String tmpStr = compareSingleCache(sdcardStr);
                if (!TextUtils.isEmpty(tmpStr)) {
                    mUniqId = tmpStr;
                    // The rebuilt preference record gets a fresh time from composeJsonString
                    // rather than the time stored in the SD copy.
                    saveDeviceInfoToPreference(mContext, composeJsonString());
                } else {
                    mUniqId = deviceUniqueIdentifier(mAnid, mImei);
                    String jsonStr = composeJsonString();
                    saveDeviceInfoToPreference(mContext, jsonStr);
                    saveDeviceInfoToSDCard(mContext, jsonStr);
                }
            } else if (TextUtils.isEmpty(sdcardStr)) {
                String tmpStr = compareSingleCache(prefStr);
                if (!TextUtils.isEmpty(tmpStr)) {
                    mUniqId = tmpStr;
                    saveDeviceInfoToSDCard(mContext, composeJsonString());
                } else {
                    mUniqId = deviceUniqueIdentifier(mAnid, mImei);
                    String jsonStr = composeJsonString();
                    saveDeviceInfoToPreference(mContext, jsonStr);
                    saveDeviceInfoToSDCard(mContext, jsonStr);
                }
            } else {
                compareBothCache(mContext, sdcardStr, prefStr);
            }
        }
        return mUniqId;
    }

    /**
     * 比较preference中的字符串和sdcard中字符的内容，经过用时间和解析内容来最终生产唯一UUID
     */
    private void compareBothCache(Context mContext, String sdcardStr, String prefStr) {
        // If either string is not valid JSON, the other one is checked alone, and both stores are
        // rewritten with its ID, or with a new ID when it does not belong to this device either.
        try {
            JSONObject sdObj = new JSONObject(sdcardStr);
            JSONObject prefObj = new JSONObject(prefStr);
            String tmpUniqId1 = sdObj.optString(KEY_UNIQ_ID, "");
            String tmpUniqId2 = prefObj.optString(KEY_UNIQ_ID, "");
            // 如果两个都相等，说明在当前手机中都没有被修改过
            if (tmpUniqId1.equals(tmpUniqId2)) {
                mUniqId = tmpUniqId1;
            } else {
                String andriodId1 = sdObj.optString(KEY_ANDROID_ID, "");
                String imei1 = sdObj.optString(KEY_IMEI, "");
                String mac1 = sdObj.optString(KEY_MAC, "");
                Long time1 = sdObj.optLong(KEY_TIME);
                String andriodId2 = prefObj.optString(KEY_ANDROID_ID, "");
                String imei2 = prefObj.optString(KEY_IMEI, "");
                String mac2 = prefObj.optString(KEY_MAC, "");
                long time2 = prefObj.optLong(KEY_TIME);
                // 情景1：两个缓存都是当前手机的数据，按时间决定以哪个为准
                if (((sameField(andriodId1, mAnid) || sameField(imei1, mImei)) || sameField(mac1, mMac))
                        && ((sameField(andriodId2, mAnid) || sameField(imei2, mImei)) || sameField(mac2, mMac))) {
                    // The older record wins: time1 1000 and time2 2000 keep the SD ID and copy the
                    // SD JSON, with its own time, into the preference. Equal times favour the
                    // preference copy. A record without a time reads as 0 and so counts as oldest.
                    if (time1 < time2) {// sdcard中的数据更早，以其为准覆盖preference中的数据
                        mUniqId = sdObj.optString(KEY_UNIQ_ID, "");
                        saveDeviceInfoToPreference(mContext, sdcardStr);
                    } else { // 否则以preference中的数据为准，要覆盖sdcard里的数据
                        mUniqId = prefObj.optString(KEY_UNIQ_ID, "");
                        saveDeviceInfoToSDCard(mContext, prefStr);
                    }
                } else if (((sameField(andriodId1, mAnid) || sameField(imei1, mImei)) || sameField(mac1, mMac))) {
                    // 情景2: 只能sdcard缓存是当前手机数据，则以sdcard中返回后再写入preference中
                    mUniqId = sdObj.optString(KEY_UNIQ_ID, "");
                    // The SD string is stored exactly as read, so the preference copy keeps the SD
                    // record's original time.
                    saveDeviceInfoToPreference(mContext, sdcardStr);
                } else if (((sameField(andriodId2, mAnid) || sameField(imei2, mImei)) || sameField(mac2, mMac))) {
                    // 情景3 : 只能preference中的数据是当前手机数据，则直接返回后再写入到sdcard里
                    mUniqId = prefObj.optString(KEY_UNIQ_ID, "");
                    saveDeviceInfoToSDCard(mContext, prefStr);
                } else {
                    // 情景4：两个缓存数据都不是当前手机上的缓存，则重新生产唯一ID
                    mUniqId = deviceUniqueIdentifier(mAnid, mImei);
                    String jsonStr = composeJsonString();
                    saveDeviceInfoToPreference(mContext, jsonStr);
                    saveDeviceInfoToSDCard(mContext, jsonStr);
                }
            }

        } catch (JSONException e) {
            Log.d(TAG, "compare both cache data error:" + (e.getMessage() == null ? "" : e.getMessage()));
            // The preference copy is tried first and the SD copy only when that gives no ID; both
            // stores are then rewritten with a freshly timed record, even if one already held that
            // ID.
            String tmpStr = compareSingleCache(prefStr);
            mUniqId = !TextUtils.isEmpty(tmpStr) ? tmpStr : compareSingleCache(sdcardStr);
            if (TextUtils.isEmpty(mUniqId)) {
                mUniqId = deviceUniqueIdentifier(mAnid, mImei);
            }
            String jsonStr = composeJsonString();
            saveDeviceInfoToPreference(mContext, jsonStr);
            saveDeviceInfoToSDCard(mContext, jsonStr);
        }
    }

    /**
     * Whether a cached device field matches this device's; an empty field or the MAC that every
     * device reports matches nothing, as it does not tell one device from another.
     */
    private static boolean sameField(String cached, String current) {
        return !TextUtils.isEmpty(cached) && !NO_MAC.equals(cached) && cached.equals(current);
    }

    /**
     * 对比单个缓存字符串，判断真伪，并从中提取UUID
     */
    private String compareSingleCache(String preStr) {
        // Stays empty when the string is not JSON, when no field matches this device, or when the
        // stored ID is empty; otherwise it holds the stored uniqid.
        String tmpUniqId = "";
        try {
            JSONObject obj = new JSONObject(preStr);
            String preId = obj.optString(KEY_ANDROID_ID, "");
            String preImei = obj.optString(KEY_IMEI, "");
            String preMac = obj.optString(KEY_MAC, "");
            tmpUniqId = obj.optString(KEY_UNIQ_ID, "");

            // Any single matching field is enough to accept the cache; empty fields and the MAC
            // every device reports do not match.
            if (sameField(preId, mAnid) || sameField(preImei, mImei) || sameField(preMac, mMac)) {
                // 存在缓存是当前手机的，判断UUID是否为空，为空的直接生产唯一ID,不为空：直接使用
                if (TextUtils.isEmpty(tmpUniqId)) {
                    tmpUniqId = "";
                }
            } else {
                // 判断是假缓存，重新生产UUID
                tmpUniqId = "";
            }

        } catch (JSONException e) {
            // Only the constructor can throw here, so tmpUniqId is still empty and the caller
            // treats the record as unusable.
            Log.d(TAG, "cache data can not be changed to invalid json, error:"
                    + (e.getMessage() != null ? e.getMessage() : ""));
        }
        return tmpUniqId;
    }

    /**
     * Description:将当前设备信息、唯一ID和时间组装成json字符串，失败时返回空字符串
     */
    private String composeJsonString() {
        String resultStr = "";
        // One timestamp per composed record; compareBothCache compares these times to decide which
        // store is older.
        Long currentTime = System.currentTimeMillis();
        try {
            JSONObject saveObj = new JSONObject();
            // With org.json, putting a null value removes the key, so a null field is left out of
            // the record and reads back as empty through optString.
            saveObj.put(KEY_ANDROID_ID, mAnid);
            saveObj.put(KEY_IMEI, mImei);
            saveObj.put(KEY_UNIQ_ID, mUniqId);
            saveObj.put(KEY_MAC, mMac);
            saveObj.put(KEY_TIME, currentTime);
            resultStr = saveObj.toString();
        } catch (JSONException e) {
            Log.d(TAG, "compose json string error:" + (e.getMessage() != null ? e.getMessage() : ""));
        }
        return resultStr;
    }

    /**
     * Description:根据AndroidID和IMEI的哈希值以及当前时间，生产新的唯一UUID
     */
    private String deviceUniqueIdentifier(String androidID, String IMEI) {
        // The high 32 bits take the Android ID hash and the low 32 bits the IMEI hash; hashes 1 and
        // 2 give 0x0000000100000002. The low half of the UUID is the current time in milliseconds,
        // so two calls at different times give different IDs.
        long androidIDCode = androidID.hashCode();
        // The mask keeps a negative IMEI hash from sign-extending into the high 32 bits, where the
        // OR would overwrite the Android ID hash.
        long imeiCode = IMEI.hashCode() & 0xffffffffL;
        long longID = (androidIDCode << 32) | imeiCode;
        UUID uuid = new UUID(longID, System.currentTimeMillis());
        return uuid.toString();
    }

    /**
     * Description:系统后获取AndroidID数据 　
     */
    private String getAndroidID(Context mContext) {
        // Read again every time an ID is computed, so a changed Android ID no longer matches
        // records written earlier.
        String androidId = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
        Log.d(TAG, "Settings.Secure.ANDROID_ID: " + androidId);
        return androidId;
    }

    /**
     * Description:获取imei号码，如果权限不允许就直接返回空字符串 　
     */
    private String getIMEI(Context mContext) {
        String imei = "";
        // Without READ_PHONE_STATE the IMEI stays empty, and sameField never matches an empty
        // value, so records then match only on Android ID or MAC.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                Log.d(TAG, "get TELEPHONY_SERVICE failed.");
                return imei;
            }
            imei = telephonyManager.getDeviceId();
        }
        // A device without an IMEI (a Wi-Fi-only tablet) gives null, which is kept as empty too.
        return imei != null ? imei : "";
    }

    /**
     * 获取mac地址
     */
    private String getMacAddress(Context mContext) {
        String macAddress = "";
        // Without ACCESS_WIFI_STATE the MAC stays empty. With it, the colons are stripped below,
        // so 02:00:00:00:00:00 becomes the NO_MAC form that sameField ignores.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        }
        return macAddress != null ? macAddress.replaceAll(":", "") : "";
    }

    /**
     * Description:将生产的新的字符串写入到文本中 　
     */
    private void saveDeviceInfoToSDCard(Context mContext, String jsonStr) {
        // Writes the same JSON into each directory of mPublicDirectories, the same places
        // getDeviceInfoFromSdcard reads; the cache directory is used only when storage is not
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            for (String directory : mPublicDirectories) {
                String dir = Environment.getExternalStoragePublicDirectory(directory).getAbsolutePath();
                writeDeviceInfoToSDcard(dir, jsonStr);
            }
        } else {
            String dir = mContext.getCacheDir().getAbsolutePath();
            writeDeviceInfoToSDcard(dir, jsonStr);
        }
    }

    private void writeDeviceInfoToSDcard(String uniqIdDir, String jsonStr) {
        // An existing file is overwritten, not appended to, since FileOutputStream opens it in
        // truncate mode; a failed create or write is only logged.
        File cFile = new File(uniqIdDir + ID_FILE_NAME);
        if (!cFile.exists()) {
            try {
                cFile.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "create new file failed.");
                return;
            }
        }
        FileOutputStream fOutput = null;
        try {
            fOutput = new FileOutputStream(cFile);
            // getBytes uses the platform default charset, the same one new String uses in
            // readDeviceInfoFromFile, so the record reads back unchanged.
            fOutput.write(jsonStr.getBytes());
        } catch (Exception e) {
            Log.d(TAG, "write file failed.");
        } finally {
            try {
                if (fOutput != null) {
                    fOutput.close();
                }
            } catch (Exception e2) {
                Log.d(TAG, "close FileOutPutStream failed.");
            }
        }
    }

    /**
     * Description:从preference中的获取存储的唯一id
     */
    private String getDeviceInfoFromPreference(Context mContext) {
        // Shares its lazy init with saveDeviceInfoToPreference; an empty string comes back when
        // nothing has been saved yet.
        if (mPref == null) {
            mPref = mContext.getSharedPreferences(COCO_SHAREDPREF_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getString(COCO_UNIQUE_ID, "");
    }

    /**
     * Description:初始化文件存储的目录，目前默认初始化的为DCIM和MUSIC两个目录 　
     */
    private String[] mPublicDirectories = new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC};

    /**
     * Description:从sdcard中获取保存ID信息
     */
    private String getDeviceInfoFromSdcard(Context mContext) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// sdcard是否可以?
            String resultStr = "";
            // Tried in order, DCIM then MUSIC; the first non-empty file wins, so a different
            // record in MUSIC is not seen while DCIM holds one.
            for (String directory : mPublicDirectories) { // 根据目录结构循环读取sdcard中的数据
                String uniqIdDir = Environment.getExternalStoragePublicDirectory(directory).getAbsolutePath();
                File ff = new File(uniqIdDir + ID_FILE_NAME);
                if (ff.exists()) {
                    resultStr = readDeviceInfoFromFile(ff);
                    if (!TextUtils.isEmpty(resultStr)) {// 读取到数据即停止
                        break;
                    }
                }
            }
            return resultStr;
        } else {
            String resultStr = "";
            // With storage unmounted only the cache directory is checked, the same place
            // saveDeviceInfoToSDCard falls back to.
            String uniqIdDir = mContext.getCacheDir().getAbsolutePath();
            File ff = new File(uniqIdDir + ID_FILE_NAME);
            if (ff.exists()) {
                resultStr = readDeviceInfoFromFile(ff);
            }
            return resultStr;
        }
    }

    /**
     * Description:从文件中读取字符串 　
     */
    private String readDeviceInfoFromFile(File file) {
        String readInfo = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int bytes = 0;
            // Copies one byte per read call until end of file; an empty file gives an empty
            // string, which callers treat as no stored data.
            while ((bytes = fin.read()) != -1) {
                byteArrayOutputStream.write(bytes);
            }
            readInfo = new String(byteArrayOutputStream.toByteArray());
        } catch (FileNotFoundException fe) {
            Log.d(TAG, "File:" + file.getName() + " not found");
            readInfo = "";
        } catch (IOException e) {
            Log.d(TAG, "IOException:" + (TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage()));
            readInfo = "";
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    Log.d(TAG, TextUtils.isEmpty(e.getMessage()) ? "unknow exception" : e.getMessage());
                }
            }
        }
        return readInfo;
    }

    /**
     * Description:将生产的新的字符串写入到preference中
     */
    private void saveDeviceInfoToPreference(Context mContext, String jsonStr) {
        // An empty string, which composeJsonString returns on error, is not saved, so the existing
        // preference record stays as it was.
        if (!TextUtils.isEmpty(jsonStr)) {
            if (mPref == null) {
                mPref = mContext.getSharedPreferences(COCO_SHAREDPREF_NAME, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString(COCO_UNIQUE_ID, jsonStr);
            // commit writes synchronously, blocking until the preference file is written.
            editor.commit();
        }
    }

}
