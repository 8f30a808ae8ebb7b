/*
 * STAND-IN for the China Telecom Egame payment SDK's callback (cn.egame.terminal.paysdk.EgamePayListener).
 */
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String payCode);

	/** errorCode: see EgamePay. */
	void payFailed(String payCode, int errorCode);

	void payCancel(String payCode);
}
