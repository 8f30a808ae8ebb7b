/*
 * Requests a new order id from the server for a product and, on success, starts the payment flow
 * that matches NetworkManager's mPayChannel. NetworkManager.getOrderId stores the product,
 * channel, order type, callback JSON and handler before executing this task. doInBackground posts
 * every field to Order/getOrderId. onPostExecute saves the returned order id in static state and
 * adds it to the callback JSON. It then either configures and launches a payment screen or SDK
 * call, or sends code 90001 to the handler on failure.
 */
package com.ck.android.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.ck.android.app.alipay.PartnerConfig;
import com.ck.android.app.szf.BriroLixActivity;
import com.ck.android.app.tools.Base64;
import com.ck.android.app.tools.Util;
import com.ck.android.app.upomp.CKUpompActivity;
import com.ck.wechat.app.PayHelper;
import com.ck.wechat.app.ProductInfo;
import com.ck.wechat.app.ResultFlag;
import com.tencent.mm.sdk.openapi.WXApi;
import com.tencent.mm.sdk.openapi.WXApiFactory;
import com.tencent.mm.sdk.openapi.WXRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class GetOrderIdTask extends AsyncTask<ProductInfo, Void, String>
{
	final NetworkManager networkManager;

	public GetOrderIdTask(NetworkManager networkManager)
	{
		this.networkManager = networkManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String doInBackground(ProductInfo... productInfo)
	{
		// Only productInfo[0] is read. Each optional otherInfo entry becomes an empty string when
		// absent, so the request always carries every key; a present value must be a String or the
		// cast throws.
		HashMap map = new HashMap<String, String>();
		map.put("money", productInfo[0].getMoney());
		map.put(
				"coin_type_id",
				productInfo[0].getOtherInfo().get("coin_type_id") == null ? ""
						: (String) productInfo[0].getOtherInfo().get(
								"coin_type_id"));
		map.put("coin_num",
				productInfo[0].getOtherInfo().get("coin_num") == null ? ""
						: (String) productInfo[0].getOtherInfo().get("coin_num"));
		map.put("game_id",
				productInfo[0].getOtherInfo().get("game_id") == null ? ""
						: (String) productInfo[0].getOtherInfo().get("game_id"));
		map.put(
				"game_user_id",
				productInfo[0].getOtherInfo().get("game_user_id") == null ? ""
						: (String) productInfo[0].getOtherInfo().get(
								"game_user_id"));
		map.put(
				"game_server_id",
				productInfo[0].getOtherInfo().get("game_server_id") == null ? ""
						: (String) productInfo[0].getOtherInfo().get(
								"game_server_id"));
		map.put("world_id",
				productInfo[0].getOtherInfo().get("world_id") == null ? ""
						: (String) productInfo[0].getOtherInfo()
								.get("world_id"));
		map.put(
				"product_id",
				productInfo[0].getOtherInfo().get("product_id") == null ? ""
						: (String) productInfo[0].getOtherInfo().get(
								"product_id"));
		map.put("user_id",
				productInfo[0].getOtherInfo().get("user_id") == null ? ""
						: (String) productInfo[0].getOtherInfo().get("user_id"));
		map.put(
				"app_order_id",
				productInfo[0].getOtherInfo().get("app_order_id") == null ? ""
						: (String) productInfo[0].getOtherInfo().get(
								"app_order_id"));
		map.put(
				"private_data",
				productInfo[0].getOtherInfo().get("private_data") == null ? ""
						: (String) productInfo[0].getOtherInfo().get(
								"private_data"));
		map.put(
				"callback",
				productInfo[0].getOtherInfo().get("callback") == null ? ""
						: (String) productInfo[0].getOtherInfo().get("callback"));
		map.put("product_name", productInfo[0].getName());
		map.put("order_type", networkManager.mOrderType);
		// addData appends the device and app fields to the order fields before the map is
		// serialised.
		map = NetworkManager.addData(map);
		return InternetSend.sendPost(NetworkManager.mApp_key,
				NetworkManager.mSecret_key, "Order", "getOrderId",
				InternetSend.get_JsonData(map),
				NetworkManager.mUrl_To, NetworkManager.mTimeDifference,
				NetworkManager.mGeneral);
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The progress indicator is closed first, whatever the reply turns out to be.
		PayHelper.closeProgress();
		Message msg = new Message();
		if (result != "0")
		{
			// A false result means check_General_Switch did not take over the reply, so normal
			// parsing goes ahead.
			if (!Util
					.check_General_Switch(result, msg, NetworkManager.mHandler))
			{
				// 90001 is the failure code here. A successful order sends no handler message from
				// this method; the payment flow that is started reports instead.
				msg.what = 90001;
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					Object data = jsonObject.get("data");
					if (Util.checkResult(jsonObject))
					{
						JSONObject json_data = new JSONObject(data.toString());
						// The id is kept statically so that cancleOrder and later calls can use
						// it, and it is also written into the caller's callback JSON.
						NetworkManager.mOrder_id = (String) json_data.get(
								"order_id").toString();
						NetworkManager.mCallBackJson = NetworkManager
								.addCallBack(NetworkManager.mCallBackJson,
										"order_id", NetworkManager.mOrder_id);
						// Alipay
						if (5 == networkManager.mPayChannel)
						{
							// expand01 and expand02 are Base64-decoded, then passed through
							// Util.ckEncode_1 before being stored as the channel's key and partner
							// id; the seller is set equal to the partner.
							Object privateKey = json_data.get("expand01");
							PartnerConfig.RSA_PRIVATE = Util.ckEncode_1(new String(
									Base64.decode(privateKey.toString())));
							Object ckId = json_data.get("expand02");
							PartnerConfig.PARTNER = Util.ckEncode_1(new String(Base64
									.decode(ckId.toString())));
							PartnerConfig.SELLER = PartnerConfig.PARTNER;
							PayHelper.pay(NetworkManager.mOrder_id,
									networkManager.mProductInfo);
						}
						// UPOMP
						else if (100 == networkManager.mPayChannel)
						{
							// The order_expand field is Base64-decoded into bytes. These bytes are
							// kept in upomp_xml and passed to CKUpompActivity as the xml extra
							// with a plugin pay command.
							NetworkManager.mOrder_expand = (String) json_data
									.get("order_expand").toString();
							NetworkManager.upomp_xml = Base64
									.decode(NetworkManager.mOrder_expand);
							Intent it = new Intent();
							it.putExtra("xml", NetworkManager.upomp_xml);
							it.putExtra("action_cmd", "cmd_pay_plugin");
							it.setClass(NetworkManager.mContext,
									CKUpompActivity.class);
							NetworkManager.mContext.startActivity(it);
						}
						// BriroLix
						else if (20 == networkManager.mPayChannel)
						{
							// The same decode-then-ckEncode_1 step fills App_Config.
							// BriroLixActivity then receives the product, the order id and the
							// channel number as extras.
							Object privateKey = json_data.get("expand01");
							App_Config.BRIROLIX_PRIVATE = Util
									.ckEncode_1(new String(Base64.decode(privateKey
											.toString())));
							Object ckId = json_data.get("expand02");
							App_Config.SHENZHOUFUMERID = Util
									.ckEncode_1(new String(Base64.decode(ckId
											.toString())));
							Intent it = new Intent();
							it.putExtra("productInfo",
									networkManager.mProductInfo);
							it.putExtra("szfPayOrderId",
									NetworkManager.mOrder_id);
							it.setClass(NetworkManager.mContext,
									BriroLixActivity.class);
							it.putExtra("szfPaySupport",
									networkManager.mPayChannel);
							NetworkManager.mContext.startActivity(it);
						}
						// WeChat: the order is paid in WeChat, under the app id the reply brings
						else if (65 == networkManager.mPayChannel)
						{
							WXApi api = WXApiFactory.createApi(NetworkManager.mContext,
									Util.ckEncode_1(new String(Base64.decode(json_data
											.get("expand02").toString()))));
							PayHelper.weChatResultHandler resultHandler = new PayHelper.weChatResultHandler();
							// Either a failed registration or a rejected send is reported as
							// RQF_PAY_FAILED through the same handler that would receive the
							// payment result. A channel other than 5, 100, 20 or 65 starts nothing
							// and sends no message.
							if (!api.registerApp()
									|| !api.send(WXRequest.pay(NetworkManager.mOrder_id), resultHandler))
							{
								resultHandler.sendEmptyMessage(ResultFlag.RQF_PAY_FAILED);
							}
						}
					}
					else
					{
						// A reply that fails checkResult returns the caller's callback JSON with
						// code 90001.
						msg.obj = NetworkManager.mCallBackJson;
						NetworkManager.mHandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					// Any exception, including a missing order_id or expand field, sends 90001
					// without an object.
					msg.what = 90001;
					NetworkManager.mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}
		else
		{
			msg.what = 79999;
			NetworkManager.mHandler.sendMessage(msg);
		}
	}
}
