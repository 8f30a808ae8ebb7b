/*
 * Holds the integer codes posted as Message.what between the payment classes and their handlers.
 * Every value here is distinct, which the switch statements in MainResultHandler and
 * PayHelper.weChatResultHandler need in order to tell codes apart. The codes come in groups of
 * neighbouring values, such as the four payment outcomes counting up from RQF_PAY_SUCCEED.
 */
package com.ck.wechat.app;

public final class ResultFlag
{
    /**
     * Neither MainResultHandler nor weChatResultHandler has a case for these switch-off codes.
     */
    public static final int GENERAL_SWITCH_OFF = 0x4E20;
    
    public static final int HEARTBEAT_SWITCH_OFF = 0x4E21;
    
    public static final int STORAGE_SWITCH_OFF = 0x4E22;
    
    /**
     * 注册成功
     */
    public static final int REGISTER_SUCCESS = 0xEA61;
    
    /**
     * 注册失败
     */
    public static final int REGISTER_FAILED = 0xEA62;
    
    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCEED = 0x11170;
    
    /**
     * 登录失败
     */
    public static final int LOGIN_FAILED = 0x11171;
    
    /**
     * 注销成功
     */
    public static final int LOGOUT_SUCCESS = 0xC351;
    
    /**
     * 注销失败
     */
    public static final int LOGOUT_FAILED = 0xC352;
    
    /**
     * 获取单个查询成功
     */
    public static final int GET_DATA_SUCESS = 0x7532;
    
    /**
     * 获取单个查询失败
     */
    public static final int GET_DATA_FAILED = 0x7533;
    
    /**
     * 保存成功
     */
    public static final int SAVE_DATA_SUCESS = 0x7534;
    
    /**
     * 保存失败
     */
    public static final int SAVE_DATA_FAILED = 0x7535;
    
    /**
     * 获取列表查询成功
     */
    public static final int GET_DATALIST_SUCCESS = 0x7530;
    
    /**
     * 获取列表查询失败
     */
    public static final int GET_DATALIST_FAILED = 0x7531;
    
    /**
     * 获取最新存档成功
     */
    public static final int GET_LASTESTDATA_SUCESS = 0x7538;
    
    /**
     * 获取最新存档失败
     */
    public static final int GET_LASTESTDATA_FAILED = 0x7539;
    
    /**
     * 删除存档成功
     */
    public static final int DELETE_DATA_SUCESS = 0x7536;
    
    /**
     * 删除存档失败
     */
    public static final int DELETE_DATA_FAILED = 0x7537;
    
    /**
     * 上传存档成功
     */
    public static final int ARCHIVE_SUCESS = 0x753A;
    
    /**
     * 上传存档失败
     */
    public static final int ARCHIVE_FAILED = 0x753B;
    
    /**
     * 获取录像url成功
     */
    public static final int GET_RECORDURL_SUCCESS = 0x9C40;
    
    /**
     * 获取录像url失败
     */
    public static final int GET_RECORDURL_FAILED = 0x9C41;
    
    /**
     * 支付失败
     */
    public static final int RQF_PAY_FAILED = 0x15F91;
    
    /**
     * 支付成功
     */
    public static final int RQF_PAY_SUCCEED = 0x15F90;
    
    /**
     * MainResultHandler shows a toast and reports a failure for this code.
     */
    public static final int GETORDERFAIL = 0x1387F;
    
    /**
     * Neither handler has a case for this code or for INIT_FAILED.
     */
    public static final int INIT_SUCCESS = 0x13881;
    
    public static final int INIT_FAILED = 0x13882;
    
    /**
     * MainResultHandler reports this as a plain failure, without a toast.
     */
    public static final int NO_NET = 0x13880;
    
    /**
     * 支付取消
     */
    public static final int RQF_PAY_CANCLE = 0x15F92;
    
    /**
     * weChatResultHandler does not forward this code and MainResultHandler has no case for it, so
     * neither handler passes it to the listener.
     */
    public static final int RQF_PAY_KEEP = 0x15F93;
    
}
