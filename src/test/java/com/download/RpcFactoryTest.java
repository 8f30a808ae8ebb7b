package com.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.mobileapp.biz.rpc.datatunnel.ext.DataTunnelFacade;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaRequest;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaResponse;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.MapConstructor;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ReportStatusReq;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.TaskRes;
import com.download.advance.BatchResponseJsonDeserializerResult;
import com.download.http.HttpUrlRequest;
import com.download.http.HttpUrlResponse;
import com.download.http.RpcException;
import com.download.serializer.JsonDeserializer;
import com.download.serializer.JsonSerializer;
import com.download.trans.Request;
import com.download.trans.Response;
import com.download.trans.Transport;
import com.download.util.JsonUtil;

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
	/**
	 * The body every call gets back. It must be set before the call.
	 */
	private String answer;

	private DataTunnelFacade facade() {
		// A fresh RpcFactory whose Transport records each posted form and answers at once with
		// answer as text/json, so no network is used.
		return new RpcFactory(new Config() {
			@Override
			public Transport getTransport() {
				return new Transport() {
					@Override
					public Future<Response> execute(Request request) {
						// Form fields go into a map, so a repeated name would keep only its last
						// value.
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
		// operationType is the interface's full name, a dot and the method name.
		assertEquals(DataTunnelFacade.class.getName() + ".getDownloadMeta", form.get("operationType"));
		assertEquals("1", form.get("id"));
		// requestData is a JSON array of the call's arguments, so the request is element 0.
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
	public void theRequestDataCarriesEachValueAsGiven() throws Exception {
		answer = "{\"resultStatus\":1000,\"result\":{}}";
		// Quotes, brackets, braces and a backslash, which JSON must escape, come back unchanged.
		String text = "say \"hi\" [to] {C:\\games}";
		MapConstructor pair = new MapConstructor();
		pair.setKey("NOTE");
		pair.setValue(text);
		DownloadMetaRequest request = new DownloadMetaRequest();
		request.setCollections(Collections.singletonList(pair));

		facade().getDownloadMeta(request);

		JSONObject sentPair = new JSONArray(posted.get(0).get("requestData")).getJSONObject(0)
				.getJSONArray("collections").getJSONObject(0);
		assertEquals(text, sentPair.getString("value"));
		// a call without arguments sends an empty array
		List<NameValuePair> form = (List<NameValuePair>) new JsonSerializer(2, "ping", null).packet();
		// The third field of the packet is "[]" when the argument array is null.
		assertEquals("[]", form.get(2).getValue());
	}

	@Test
	public void numbersBooleansAndEscapedTextAreWrittenAsTheirJson() throws Exception {
		TaskRes task = new TaskRes();
		task.needInstall = true;
		task.intervalPop = 600;
		// The trailing backslash must be escaped, or it would swallow the closing quote.
		task.businessText = "a \"new\" level\\";
		JSONObject json = new JSONObject(JsonUtil.toJsonString(task));
		assertTrue(json.getBoolean("needInstall"));
		assertEquals(600, json.getInt("intervalPop"));
		assertEquals(task.businessText, json.getString("businessText"));
	}

	@Test
	public void anAnswerThatCannotBeFilledWholeIsAnError() {
		try {
			new JsonDeserializer(BatchResponseJsonDeserializerResult.class,
					"{\"resultStatus\":1000,\"result\":{\"memo\":\"m\",\"subResult\":[]}}").parser();
			fail("no RpcException");
		} catch (RpcException e) {
			// The error code is given at the start of the message, here [10].
			assertTrue(e.getMessage(), e.getMessage().startsWith("[10]"));
		}
	}

	@Test
	public void aVoidCallStillFailsOnAStatusOtherThanSuccess() {
		DataTunnelFacade facade = facade();
		answer = "{\"resultStatus\":1000,\"result\":{}}";
		// Status 1000 counts as success even though the method returns nothing.
		facade.reportStatus(new ReportStatusReq());
		answer = "{\"resultStatus\":3001,\"tips\":\"busy\"}";
		try {
			facade.reportStatus(new ReportStatusReq());
			fail("no RpcException");
		} catch (RpcException e) {
			// The tips text of a failed status is carried in the exception's message.
			assertTrue(e.getMessage(), e.getMessage().contains("busy"));
		}
		// Both calls were posted; the failure is raised only after the answer came back.
		assertEquals(2, posted.size());
	}
}
