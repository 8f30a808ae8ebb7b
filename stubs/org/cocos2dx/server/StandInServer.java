/*
 * STAND-IN for the game's and its SDKs' servers (stat.example, redeem.example:3001, api.example,
 * service.example, ...). The JVM resolves those hosts to 127.0.0.1 through the hosts file given by
 * -Djdk.net.hosts.file (src/test/resources/hosts); this server listens there on the ports the URLs
 * name (80 where none) and answers each path with a handler that computes its answer from the
 * request. Every request is recorded so that a run can print it and a test can assert it.
 */
package org.cocos2dx.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	/** One request as the server saw it. */
	public static class Request {
		public final String method, host, path, query;
		public final byte[] body;

		Request(HttpExchange exchange, byte[] body) {
			method = exchange.getRequestMethod();
			String h = exchange.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":80$", "");
			path = exchange.getRequestURI().getRawPath();
			query = exchange.getRequestURI().getRawQuery();
			this.body = body;
		}
	}

	/** Answers one path; it writes the response itself. */
	public interface Route {
		void answer(Request request, HttpExchange exchange) throws IOException;
	}

	public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private static final Map<String, Route> routes = Collections.synchronizedMap(new HashMap<String, Route>());
	private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();

	/** Registers a route under "host/path" (host with ":port" when not 80). */
	public static void route(String hostAndPath, Route route) {
		routes.put(hostAndPath, route);
	}

	/** Starts listening on 127.0.0.1 at each port not yet served. */
	public static synchronized void start(int... ports) throws IOException {
		for (int port : ports) {
			if (servers.containsKey(port)) {
				continue;
			}
			// Each Robolectric sandbox loads its own copy of this class, but a port can be bound once
			// per JVM: the listener is kept in the system properties and handed to the newest copy.
			String key = "standin.server." + port;
			HttpServer server = (HttpServer) System.getProperties().get(key);
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
				server.start();
				System.getProperties().put(key, server);
			} else {
				server.removeContext("/");
			}
			server.createContext("/", StandInServer::dispatch);
			servers.put(port, server);
		}
	}

	public static synchronized void stop() {
		for (Map.Entry<Integer, HttpServer> entry : servers.entrySet()) {
			entry.getValue().stop(0);
			System.getProperties().remove("standin.server." + entry.getKey());
		}
		servers.clear();
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange, readAll(exchange.getRequestBody()));
		requests.add(request);
		Route route = routes.get(request.host + request.path);
		try {
			if (route == null) {
				reply(exchange, 404, "text/plain", "no route for " + request.host + request.path);
			} else {
				route.answer(request, exchange);
			}
		} finally {
			exchange.close();
		}
	}

	public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		reply(exchange, status, type, body.getBytes("UTF-8"));
	}

	public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
