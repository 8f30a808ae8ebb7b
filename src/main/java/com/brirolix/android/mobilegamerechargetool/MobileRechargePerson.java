/*
 * Holds the values of one recharge request as plain strings: request parameters, values typed into
 * the form, and display labels. Every field is package-private and starts null. Callers fill
 * fields through setters and read them back through getters, with no checks, conversion or links
 * between fields. Classes in the same package can also read and write the fields directly,
 * bypassing the accessors.
 */
package com.brirolix.android.mobilegamerechargetool;

/**
 * Has only the default constructor, so an instance is empty until its setters are called.
 */
public class MobileRechargePerson {
	//参数变量
	String merUserName;//用户名
	String merUserMail;//用户邮箱
	String merId;//商户ID
	String orderId;//订单编号
	/**
	 * Money values stay text and are never parsed here, so "10" and "10.00" are different values
	 * and an empty string is accepted.
	 */
	String payMoney;//支付金额
	String returnUrl;//返回地址
	String gameName;//游戏名称
	String gameAccount;//游戏账号
	String chargeMoney;//充值金额
	String operator;//选择运营商
	String queryType;//查询类型
	String tradeDate;//交易日期
	String pluginPartner;//商户号
	String pluginVersion;//插件版本号
	String privateField;//商户私有域
	String serialNumber;//序列号
	// 变量
	String rechargecardnumber_edit;// 卡号
	String rechargecardpassw_edit;// 密码
	String selectrechargemoney_edit;//充值金额
	String selectoperator_edit;//运营商标识
	String plrechargemoney_edit;//充值金额
	// string.xml字符变量
	String explains_text;//说明
	String transaction_text;//充值交易
	String gamename_text;//游戏名称
	String gameaccount_text;//游戏账号
	String rechargemoney_text;//充值金额

	/**
	 * Getters return the stored reference unchanged, or null for any field not yet set.
	 */
	public String getChargeMoney() {
		return chargeMoney;
	}
	public String getExplains_text() {
		return explains_text;
	}
	public String getGameAccount() {
		return gameAccount;
	}
	public String getGameName() {
		return gameName;
	}
	public String getGameaccount_text() {
		return gameaccount_text;
	}
	public String getGamename_text() {
		return gamename_text;
	}
	public String getMerId() {
		return merId;
	}
	public String getMerUserMail() {
		return merUserMail;
	}
	public String getMerUserName() {
		return merUserName;
	}
	public String getOperator() {
		return operator;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getPayMoney() {
		return payMoney;
	}
	/**
	 * Reads plrechargemoney_edit, a field separate from selectrechargemoney_edit even though both
	 * hold an amount.
	 */
	public String getPlrechargemoney_edit() {
		return plrechargemoney_edit;
	}
	public String getPluginPartner() {
		return pluginPartner;
	}
	public String getPluginVersion() {
		return pluginVersion;
	}
	public String getPrivateField() {
		return privateField;
	}
	public String getQueryType() {
		return queryType;
	}
	public String getRechargecardnumber_edit() {
		return rechargecardnumber_edit;
	}
	public String getRechargecardpassw_edit() {
		return rechargecardpassw_edit;
	}
	public String getRechargemoney_text() {
		return rechargemoney_text;
	}
	public String getReturnUrl() {
		return returnUrl;
	}
	public String getSelectoperator_edit() {
		return selectoperator_edit;
	}
	public String getSelectrechargemoney_edit() {
		return selectrechargemoney_edit;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public String getTradeDate() {
		return tradeDate;
	}
	public String getTransaction_text() {
		return transaction_text;
	}
	/**
	 * Setters assign without validation; a later call replaces the earlier value and passing null
	 * clears the field.
	 */
	public void setChargeMoney(String chargeMoney) {
		this.chargeMoney = chargeMoney;
	}
	public void setExplains_text(String explains_text) {
		this.explains_text = explains_text;
	}
	public void setGameAccount(String gameAccount) {
		this.gameAccount = gameAccount;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public void setGameaccount_text(String gameaccount_text) {
		this.gameaccount_text = gameaccount_text;
	}
	public void setGamename_text(String gamename_text) {
		this.gamename_text = gamename_text;
	}
	public void setMerId(String merId) {
		this.merId = merId;
	}
	public void setMerUserMail(String merUserMail) {
		this.merUserMail = merUserMail;
	}
	public void setMerUserName(String merUserName) {
		this.merUserName = merUserName;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}
	public void setPlrechargemoney_edit(String plrechargemoney_edit) {
		this.plrechargemoney_edit = plrechargemoney_edit;
	}
	public void setPluginPartner(String pluginPartner) {
		this.pluginPartner = pluginPartner;
	}
	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}
	public void setPrivateField(String privateField) {
		this.privateField = privateField;
	}
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	public void setRechargecardnumber_edit(String rechargecardnumber_edit) {
		this.rechargecardnumber_edit = rechargecardnumber_edit;
	}
	public void setRechargecardpassw_edit(String rechargecardpassw_edit) {
		this.rechargecardpassw_edit = rechargecardpassw_edit;
	}
	public void setRechargemoney_text(String rechargemoney_text) {
		this.rechargemoney_text = rechargemoney_text;
	}
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	public void setSelectoperator_edit(String selectoperator_edit) {
		this.selectoperator_edit = selectoperator_edit;
	}
	public void setSelectrechargemoney_edit(String selectrechargemoney_edit) {
		this.selectrechargemoney_edit = selectrechargemoney_edit;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public void setTransaction_text(String transaction_text) {
		this.transaction_text = transaction_text;
	}
}
