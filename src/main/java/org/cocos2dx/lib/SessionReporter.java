/*
 * Collects usage statistics in SharedPreferences and reports them on background threads. The
 * sessionsInfo file holds one record per day, keyed by date, in the form time&count&duration.
 * refreshSessionData opens a session and raises the count, statSessionData adds the elapsed
 * seconds, and uploadSessionData sends all records, which are cleared once the server answers ok.
 * Install and update reports use StatPreference, and payment keys use iapRreference. These
 * session, install and update reports do nothing unless native code enables statistics.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionReporter {
    // 游戏启动session记录
    private static long sessionStart = 0L;
    /**
     * Date key of the session opened by refreshSessionData. statSessionData writes to this key, so
     * it must follow refreshSessionData in the same process; otherwise it finds no record and the
     * failure is only logged.
     */
    private static String curDay = "";

    /**
     * Values for the op parameter of genURLWithOP; only OP_SESSION adds the data parameter.
     */
    public static final String OP_SESSION = "session";
    public static final String OP_CHECKUPDATE = "v2update";
    public static final String OP_INSTALL = "install";
    public static final String OP_UPDATED = "update";
    
    /**
     * Returns null when no activity is available, so every caller must handle missing preferences.
     */
    private static SharedPreferences getStatPreferences() {
        if (PlatformWrapper.getActivity() == null) {
            return null;
        }
        return PlatformWrapper.getActivity().getSharedPreferences("StatPreference", Context.MODE_PRIVATE);
    }

    static void log(String string) {
        PlatformWrapper.LogD("DataStat", string);
    }
    
    /**
     * Builds a JSON array with one object per stored day: ostime is the day key, a space and the
     * first session time; stime is the total seconds; snum is the session count. For example, a
     * value of 09:15:00&3&420 gives stime 420 and snum 3. The array is percent-encoded so it can
     * go into the URL.
     */
    private static String buildSessionData() {
        String result = "[";
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("sessionsInfo",
                Context.MODE_PRIVATE);
        Map<String, String> sessions = (Map<String, String>) preferences.getAll();
        for (Map.Entry<String, String> entry : sessions.entrySet()) {
            String value = entry.getKey();
            value += " ";
            value += parseSessionTime(entry.getValue());
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("ostime", value);
                jsonObject.put("stime", parseSessionDuration(entry.getValue()));
                jsonObject.put("snum", parseSessionCount(entry.getValue()));
                // A comma is added only once the string holds more than the opening bracket, so
                // entries are comma-separated with none trailing. An entry whose put fails is
                // skipped.
                result += (result.length() > 1 ? "," : "") + jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        result += "]";
        log("SessionData : " + result);
        return Uri.encode(result);
    }

    /**
     * Appends the trade number to those already stored under cid, joined by semicolons; e.g.
     * stored A1 plus B2 becomes A1;B2.
     */
    static void recordIapPayment(String cid, String tradeNo) {
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("iapRreference", 0);
        String oldPaymentKey = preferences.getString(cid, "");
        String newPaymentKey = tradeNo;
        if (oldPaymentKey.length() > 0) {
            newPaymentKey = oldPaymentKey + ";" + newPaymentKey;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(cid, newPaymentKey);
        edit.commit();
        log("Record "+ cid + " : "+tradeNo);
    }
    
    /**
     * True only when the response parses as JSON whose status is exactly ok. Any parse failure is
     * caught and gives false.
     */
    static boolean isResponseOk(String response) {
        String result = "";
        try {
            JSONObject json = new JSONObject(response);
            result = json.getString("status");
            if (result.equals("ok"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Records firstOpenTime on the first call that finds it missing. The install report is then
     * sent while isNewUser is true and the network is up. Without preferences, isNewUser stays
     * true, so the report is still sent, and NewUserThread receives null preferences and skips
     * storing the flag.
     */
    public static void checkIsNewUser() {
        if (!enabled())
            return;

        SharedPreferences preferences = getStatPreferences();

        boolean isNewUser = true;
        if (preferences != null) {
            isNewUser = preferences.getBoolean("isNewUser", true);
            // / First record first game start time
            String firstTime = preferences.getString("firstOpenTime", null);
            if (firstTime == null) {
                // %20 is the URL-encoded space, so the stored value can go straight into the
                // timestamp parameter.
                firstTime = getCurDay() + "%20" + getCurTime();
                Editor edit = preferences.edit();
                edit.putString("firstOpenTime", firstTime);
                edit.commit();
                log("Record FirstGame Time : " + firstTime);
            }
        }
        if (isNewUser && PlatformWrapper.networkAvailable()) {
            String url = genURLWithOP(OP_INSTALL);
            NewUserThread thread = new NewUserThread(url, preferences);
            thread.start();
        }
    }
    
    /**
     * The first call only stores the current version code, so a fresh install is not reported as
     * an update. Later, a code higher than the stored one triggers a report. VersionUpdateThread
     * saves the new code only after an ok answer, so a failed report repeats on the next call.
     */
    public static void checkIsUpdated() {
        if (!enabled()) {
            return;
        }
        
        final SharedPreferences preferences = getStatPreferences();
        if (preferences == null) {
            return;
        }
        
        int currentVersion = PlatformWrapper.getVersionCode();
        int localVersion = preferences.getInt("VersionCode", -1);
        if (-1 == localVersion) {
            Editor editor = preferences.edit();
            editor.putInt("VersionCode", currentVersion);
            editor.commit();
        } else if (currentVersion > localVersion && PlatformWrapper.networkAvailable()) {
            String url = genURLWithOP(OP_UPDATED);
            VersionUpdateThread thread = new VersionUpdateThread(url, preferences, currentVersion);
            thread.start();
        }
    }

    public static void confirmPay(String cid) {
        if (cid == null || cid.length() <= 0)
            return;
        PayConfirmThread cfmThread = new PayConfirmThread(cid);
        cfmThread.start();
    }

    /**
     * The three parsers split a time&count&duration value: time comes before the first &, count
     * lies between the first and last &, and duration follows the last &. For 09:15:00&3&420 they
     * return 09:15:00, 3 and 420. A value without & makes substring throw.
     */
    private static String parseSessionTime(String data) {
        int end = data.indexOf('&');
        return data.substring(0, end);
    }
    
    private static int parseSessionCount(String data) {
        int end = data.indexOf('&');
        int last = data.lastIndexOf('&');
        return Integer.parseInt(data.substring(end + 1, last));
    }
    
    public static boolean enabled() {
        return NativeWrapper.nativeDataStatEnabled();
    }
    
    private static int parseSessionDuration(String data) {
        int last = data.lastIndexOf('&');
        return Integer.parseInt(data.substring(last + 1));
    }
    
    /**
     * Builds the stat request from channel, device and version parameters; only the session op
     * also appends the encoded session data. Of the appended values, only device and data are
     * encoded here.
     */
    public static String genURLWithOP(String op) {
        String url = "http://stat.example/index.php?m=Android&a=analysis";
        url += "&path=" + NativeWrapper.getChannalIDString();
        url += "&uid=" + PlatformWrapper.getUid();
        url += "&version=" + PlatformWrapper.getVersionName();
        url += "&versioncode=" + PlatformWrapper.getVersionCode();
        url += "&os=" + android.os.Build.VERSION.RELEASE;
        url += "&mac=" + PlatformWrapper.getLocalMacAddress();
        url += "&timestamp=" + getFirstOpenTime();
        url += "&device=" + URLEncoder.encode(PlatformWrapper.getDeviceName());
        url += "&op=" + op;
        url += "&ver=" + "1.02";
        url += "&imsi=" + PlatformWrapper.getImsiNumber();
        url += "&appid=" + PlatformWrapper.getAppID();
        url += "&net=" + (PlatformWrapper.isUsingWifi()?"1":"0");
        if (op.equals(OP_SESSION)) {
            url += "&data=" + buildSessionData();
        }
        log( "operation :" + op + ", url : " + url );
        return url;
    }

    public static String getCurDay() {
        Time now = new Time();
        now.setToNow();
        return String.format("%04d-%02d-%02d", now.year, now.month + 1, now.monthDay);
    }

    public static String getCurTime() {
        Time now = new Time();
        now.setToNow();
        return String.format("%02d:%02d:%02d", now.hour, now.minute, now.second);
    }

    /**
     * Returns the stored first-open time, or the current time when none is stored or preferences
     * are unavailable.
     */
    public static String getFirstOpenTime() {
        SharedPreferences preferences = getStatPreferences();
        String firstTime = getCurDay() + "%20" + getCurTime();
        if (preferences != null) {
            firstTime = preferences.getString("firstOpenTime", firstTime);
        }
        log("getFirstOpenTime : " + firstTime);
        return firstTime;
    }
    
    public static void preparePay(String cid) {
        if (cid == null || cid.length() <= 0)
            return;
        PrepayThread prepayThread = new PrepayThread(cid);
        prepayThread.start();
    }

    /**
     * Opens a session: it remembers today's key and the start time for statSessionData, then
     * rewrites today's record with the count raised by one while keeping the first time and the
     * duration. E.g. no record yields now&1&0, and 09:15:00&3&420 becomes 09:15:00&4&420.
     */
    public static void refreshSessionData() {
        if (!enabled())
            return;
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("sessionsInfo",
                Activity.MODE_PRIVATE);
        curDay = getCurDay();
        sessionStart = System.currentTimeMillis();

        String curSessionData = preferences.getString(curDay, null);
        int count = 0;
        int duration = 0;
        String time = null;
        if (curSessionData == null) {
            count = 1;
            time = getCurTime();
            curSessionData = time + "&" + count + "&" + duration;
        } else {
            time = parseSessionTime(curSessionData);
            count = parseSessionCount(curSessionData) + 1;
            duration = parseSessionDuration(curSessionData);
            curSessionData = time + "&" + count + "&" + duration;
        }
        log("refreshSessionData : " + curSessionData);
        Editor edit = preferences.edit();
        edit.putString(curDay, curSessionData);
        edit.commit();
    }
    
    /**
     * Adds the seconds elapsed since sessionStart to the duration stored under curDay. E.g. a
     * session begun 95000 ms ago turns 09:15:00&4&420 into 09:15:00&4&515. A missing record or a
     * parse failure is caught and only logged.
     */
    public static void statSessionData() {
        if (!enabled())
            return;
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("sessionsInfo",
                Activity.MODE_PRIVATE);
        String curSessionData = preferences.getString(curDay, null);
        try {
            String time = parseSessionTime(curSessionData);
            int count = parseSessionCount(curSessionData);
            int duration = parseSessionDuration(curSessionData);
            int tempDuration = (int) ((System.currentTimeMillis() - sessionStart) / 1000);
            duration += tempDuration;
            curSessionData = time + "&" + count + "&" + duration;
            Editor edit = preferences.edit();
            edit.putString(curDay, curSessionData);
            edit.commit();
            log("StatData : " + curSessionData);
        } catch (Exception e) {
            e.printStackTrace();
            log("Update user play time failed!");
        }
    }
    
    public static void updateVipInfo() {
        if (NativeWrapper.nativeIsSupportVip() && PlatformWrapper.networkAvailable()) {
            new VipInfoThread().start();
        }
    }

    public static void uploadAllPay() {
        if (!PlatformWrapper.networkAvailable())
            return;
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("iapRreference", 0);
        String cids = preferences.getString("confirmKey", "");
        if (cids.length() > 0){
            // 先清空已记录的数据, 再上传
            Editor edit = preferences.edit();
            edit.putString("confirmKey", "");
            edit.commit();
            PayUploadThread uploadThread = new PayUploadThread(cids);
            uploadThread.start();
        }
    }
    
    public static void uploadSessionData() {
        if (!enabled() || !PlatformWrapper.networkAvailable())
            return;
        SharedPreferences preferences = PlatformWrapper.getActivity().getSharedPreferences("sessionsInfo",
                Activity.MODE_PRIVATE);
        // With no stored days there is nothing to send. The URL is built here, before the thread
        // starts, so it carries the records as they are at this moment.
        if (preferences.getAll().size() == 0) {
            return;
        }
        String url = genURLWithOP(OP_SESSION);
        SessionUploadThread thread = new SessionUploadThread(url, preferences);
        thread.start();
    }
}
