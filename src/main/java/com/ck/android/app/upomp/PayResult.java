package com.ck.android.app.upomp;

/**
 * The UPOMP plug-in's answer, as PullParseService reads it from its upomp XML.
 */
public class PayResult {
	/**
	 * PullParseService fills these fields. Only respCode is read back; the rest serve toString for
	 * logs.
	 */
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String respCode;
	private String respDesc;

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public String getRespCode() {
		return respCode;
	}

	public String toString() {
		// A field never set prints as "null".
		return merchantId + "/" + merchantOrderId + "/" + merchantOrderTime
				+ ": " + respCode + " " + respDesc;
	}
}
