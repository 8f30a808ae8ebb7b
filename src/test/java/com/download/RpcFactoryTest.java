package com.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.mobileapp.biz.rpc.datatunnel.ext.DataTunnelFacade;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaRequest;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaResponse;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.MapConstructor;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ReportStatusReq;
import com.download.http.HttpUrlRequest;
import com.download.http.HttpUrlResponse;
import com.download.http.RpcException;
import com.download.trans.Request;
import com.download.trans.Response;
import com.download.trans.Transport;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A gateway call through RpcFactory's proxy: the form it posts and how the answer comes back. It
 * needs no Android runtime (org.json comes from android-all), so it runs without Robolectric.
 */
public class RpcFactoryTest {

	private final List<Map<String, String>> posted = new ArrayList<>();
	private String answer;

	private DataTunnelFacade facade() {
		return new RpcFactory(new Config() {
			@Override
			public Transport getTransport() {
				return new Transport() {
					@Override
					public Future<Response> execute(Request request) {
						Map<String, String> form = new HashMap<>();
						for (NameValuePair pair : ((HttpUrlRequest) request).getPostParams()) {
							form.put(pair.getName(), pair.getValue());
						}
						posted.add(form);
						return CompletableFuture.completedFuture(
								new HttpUrlResponse("text/json", answer.getBytes(StandardCharsets.UTF_8)));
					}
				};
			}

			@Override
			public String getUrl() {
				return "http://gateway.test/mgw.htm";
			}
		}).getRpcProxy(DataTunnelFacade.class);
	}

	@Test
	public void getDownloadMetaPostsTheRequestAndFillsTheAnswer() throws Exception {
		answer = "{\"resultStatus\":1000,\"result\":{"
				+ "\"resourceMeta\":{\"uuid\":\"u1\",\"name\":\"com.example.app\",\"version\":3,\"url\":\"http://res.test/a.apk\"},"
				+ "\"task\":{\"needPopMessage\":true,\"intervalPop\":600,\"businessText\":\"hi\"}}}";
		MapConstructor pair = new MapConstructor();
		pair.setKey("APP_ID");
		pair.setValue("game");
		DownloadMetaRequest request = new DownloadMetaRequest();
		request.setCollections(Collections.singletonList(pair));

		DownloadMetaResponse response = facade().getDownloadMeta(request);

		Map<String, String> form = posted.get(0);
		assertEquals(DataTunnelFacade.class.getName() + ".getDownloadMeta", form.get("operationType"));
		assertEquals("1", form.get("id"));
		JSONObject sentPair = new JSONArray(form.get("requestData")).getJSONObject(0)
				.getJSONArray("collections").getJSONObject(0);
		assertEquals("APP_ID", sentPair.getString("key"));
		assertEquals("game", sentPair.getString("value"));
		assertEquals("u1", response.getResourceMeta().uuid);
		assertEquals(3, response.getResourceMeta().version);
		assertEquals("http://res.test/a.apk", response.getResourceMeta().url);
		assertTrue(response.getTask().needPopMessage);
		assertEquals(600, response.getTask().intervalPop);
	}

	@Test
	public void aVoidCallStillFailsOnAStatusOtherThanSuccess() {
		DataTunnelFacade facade = facade();
		answer = "{\"resultStatus\":1000,\"result\":{}}";
		facade.reportStatus(new ReportStatusReq());
		answer = "{\"resultStatus\":3001,\"tips\":\"busy\"}";
		try {
			facade.reportStatus(new ReportStatusReq());
			fail("no RpcException");
		} catch (RpcException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("busy"));
		}
		assertEquals(2, posted.size());
	}
}
