package com.ck.android.app;

import com.ck.android.app.alipay.PartnerConfig;
import com.ck.android.app.alipay.Rsa;
import com.ck.wechat.app.ProductInfo;

/**
 * AliPay Util class
 */
public class AliPayUtil {

	/**
	 * Checks the PARTNER & SELLER.
	 * 
	 * @return True once PARTNER & SELLER both not null and not empty.
	 */
	public static boolean checkInfo() {
		String partner = PartnerConfig.PARTNER;
		String seller = PartnerConfig.SELLER;
		// True only when both values are non-null and have at least one character.
		if (partner != null && partner.length() > 0 && seller != null
				&& seller.length() > 0)
			return true;
		return false;
	}

	/**
	 * get the order info. 获取订单信息
	 */
	public static String getOrderInfo(String out_trade_no,
			ProductInfo ProductInfo) {
		// Builds key="value" pairs joined by &, in this fixed order; values go in as-is inside
		// double quotes, with nothing escaped.
		String orderInfo = "";

		// 签约合作者身份ID
		orderInfo += "partner=" + "\"" + PartnerConfig.PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller=" + "\"" + PartnerConfig.SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + ProductInfo.getName() + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + ProductInfo.getDesc() + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + ProductInfo.getMoney() + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""+ "http://api.example/v5/payNotice/alipayNotice" + "\"";

		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String content) {
		// Pass the exact string from getOrderInfo: the signature covers every byte, so any later
		// edit to the string invalidates it.
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}
}
