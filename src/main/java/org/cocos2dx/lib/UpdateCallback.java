package org.cocos2dx.lib;

/**
 * Result codes shared by both callbacks. kUnknownError is -1 and the others count up from 0. In
 * this package, the file codes come from downloads and kPublisherMissMatch comes from version
 * checks.
 */
public interface UpdateCallback {
    public static final int kResponseOK = 0;
    public static final int kConnectFail = 1;
    public static final int kFormatError = 2;
    public static final int kPublisherMissMatch = 3;
    public static final int kCreateFileFail = 4;
    public static final int kWriteFileFail = 5;
    public static final int kUnknownError = -1;
    
    /**
     * 版本查询回调接口.
     * 
     * @param result
     *            查询结果, 为 kResponse* kUnknownError 中的其中一个值.
     */
    void onCheckVersionResponse(int result);

    /**
     * 下载新版本回调接口.
     * 
     * @param result
     *            查询结果, 为 kResponse* kUnknownError 中的其中一个值.
     */
    void onDownloadApkResponse(int result);
}
