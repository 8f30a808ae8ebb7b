/*
 * Keeps a local userBlackList table of IMSI and phone numbers, which updateUserBlacklist syncs
 * from a server through BlacklistUpdateThread. isInUserBlacklist and isSmsMaybeBlocked each
 * compute their answer once per process and cache it in a static state. Every value is quoted into
 * SQL through escapeSql, which doubles single quotes.
 */
package org.cocos2dx.lib;

public class UserBlacklist {
    private static String checkUrl = "http://blacklist.example/game/index.php?Payblacklist/checkIsLimit/";
    
    /**
     * STATE_CHECKING also serves as the settled not-blocked answer, because neither state ever
     * returns to STATE_NONE.
     */
    private static int STATE_NONE = 0;
    private static int STATE_BLOCKED = 1;
    private static int STATE_CHECKING = 2;
    private static int userBlacklistState = STATE_NONE;
    private static int smsBlockedState = STATE_NONE;
    
    // 转义单引号, 防止拼接SQL时被注入
    private static String escapeSql(String value) {
        // E.g. a'b becomes a''b, which SQLite reads as a single quote inside the literal.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Adds one row for this device unless a row with the same IMSI already exists; the duplicate
     * check ignores the phone. A null IMSI or phone is stored as an empty string.
     */
    public static void insertSelfToBlacklist() {
        String imsi = PlatformWrapper.getImsiNumber();
        if (imsi == null) {
            imsi = "";
        }
        String phone = PlatformWrapper.getPhoneNumber();
        if (phone == null) {
            phone = "";
        }
        
        String sql = String.format("select count(*) from userBlackList where imsi='%s'", escapeSql(imsi));
        int count = DatabaseManager.sharedManager().execSQLToGetCount(sql);
        if (count <= 0) {
            sql = String.format("INSERT INTO userBlackList (imsi, phone) VALUES ('%s', '%s')", escapeSql(imsi), escapeSql(phone));
            DatabaseManager.sharedManager().execSQL(sql);
        }
    }

    /**
     * 计费点用户黑名单检查.
     * 
     * @return 如果用户存在于黑名单中, 则返回true.
     */
    public static boolean isInUserBlacklist() {
        // With neither an IMSI nor a phone number no query runs, and false is returned for the
        // rest of the process. Otherwise a row matching either value marks the device as blocked.
        if (userBlacklistState == STATE_NONE) {
            userBlacklistState = STATE_CHECKING;
            String imsi = PlatformWrapper.getImsiNumber();
            String phone = PlatformWrapper.getPhoneNumber();
            if ((imsi == null || imsi.equals("")) 
                    && (phone == null || phone.equals(""))) {
                
            }
            else {
                String sql = String.format("select count(*) from userBlackList where imsi='%s' or phone='%s'", escapeSql(imsi), escapeSql(phone));
                int count = DatabaseManager.sharedManager().execSQLToGetCount(sql);
                if (count > 0) {
                    userBlacklistState = STATE_BLOCKED;
                }
            }
        }
        
        return (userBlacklistState == STATE_BLOCKED);
    }

    /**
     * 检查设备是否已root且安装了列表中的某个应用.
     * 
     * @param appList
     *            应用包名列表，使用“;”分隔
     * 
     * @return 如果已root且存在列表中的应用则返回true
     */
    public static boolean isSmsMaybeBlocked(String appList) {
        // Without a list or root permission the answer is false. Otherwise the first listed
        // package found installed blocks; e.g. a;b with only b installed returns true.
        if (smsBlockedState == STATE_NONE) {
            smsBlockedState = STATE_CHECKING;
            if (appList == null || !PlatformWrapper.hasRootPermission()) {
                
            }
            else {
                String [] apps = appList.split(";");
                for (int i = 0; i < apps.length; ++i) {
                    if (PlatformWrapper.isPackageExist(apps[i])) {
                        smsBlockedState = STATE_BLOCKED;
                        break;
                    }
                }
            }
        }
        
        return (smsBlockedState == STATE_BLOCKED);
    }
    
    /**
     * A missing IMSI or phone is replaced by none before matching, and rows matching either value
     * are deleted. Any answer isInUserBlacklist has already cached is kept.
     */
    public static void removeSelfFromBlacklist() {
        String imsi = PlatformWrapper.getImsiNumber();
        if (imsi == null || imsi.equals("")) {
            imsi = "none";
        }
        String phone = PlatformWrapper.getPhoneNumber();
        if (phone == null || phone.equals("")) {
            phone = "none";
        }
        
        String sql = String.format("delete from userBlackList where imsi='%s' or phone='%s'", escapeSql(imsi), escapeSql(phone));
        DatabaseManager.sharedManager().execSQL(sql);
    }

    /**
     * 用户黑名单更新.
     * 
     * 在子线程中向服务器查询, 并据结果更新本地黑名单.
     */
    public static void updateUserBlacklist() {
        // Nothing is sent without a network; BlacklistUpdateThread applies the server's reply to
        // the local table.
        if (PlatformWrapper.networkAvailable()) {
            String url = checkUrl;
            url += "appid=" + PlatformWrapper.getAppID();
            url += "&appver=" + PlatformWrapper.getVersionName();
            url += "&mac=" + PlatformWrapper.getLocalMacAddress();
            url += "&phone=" + PlatformWrapper.getPhoneNumber();
            url += "&imsi=" + PlatformWrapper.getImsiNumber();
            BlacklistUpdateThread thread = new BlacklistUpdateThread(url);
            thread.start();
        }
    }
}
