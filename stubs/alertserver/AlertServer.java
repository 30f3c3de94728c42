// Stand-in for the alert server, which can't be had: keeps registrations and magnitudes in memory and answers the
// paths the app calls. GCM: /register, /unregister, /magUpdate, /verify (404 for an unknown regId), with regId.
// C2DM (through AppEngineClient, with the account's token): /register, /unregister (devregid), /magnitudeUpdate.
// And /debug?id=. Run: java -cp target/classes alertserver.AlertServer [port]
package alertserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlertServer {
	/** GCM regId to the smallest magnitude it wants ("" until one is sent). */
	public final Map<String, String> gcm = new ConcurrentHashMap<String, String>();
	/** C2DM deviceId to its last registration's parameters (devregid, magnitude). */
	public final Map<String, Map<String, String>> c2dm = new ConcurrentHashMap<String, Map<String, String>>();
	public final List<String> debugPings = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public AlertServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = parse(query == null ? "" : query);
		p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		boolean signedIn = exchange.getRequestHeaders().getFirst("Authorization") != null;
		String regId = p.get("regId");
		String device = p.containsKey("deviceId") ? p.get("deviceId") : p.get("devregid");
		int status = 200;
		switch (exchange.getRequestURI().getPath()) {
			case "/register":
				if (regId != null) gcm.putIfAbsent(regId, "");
				else if (signedIn && p.get("devregid") != null) c2dm.put(device, p);
				else status = 400;
				break;
			case "/unregister":
				if (regId != null) gcm.remove(regId);
				else if (signedIn && device != null) c2dm.remove(device);
				else status = 400;
				break;
			case "/magUpdate":
				status = regId != null && gcm.replace(regId, p.get("mag")) != null ? 200 : 404;
				break;
			case "/magnitudeUpdate":
				status = !signedIn ? 400 : device != null && c2dm.containsKey(device) ? 200 : 404;
				if (status == 200) c2dm.get(device).put("magnitude", p.get("magnitude"));
				break;
			case "/verify":
				status = regId != null && gcm.containsKey(regId) ? 200 : 404;
				break;
			case "/debug":
				debugPings.add(String.valueOf(p.get("id")));
				break;
			default:
				status = 404;
		}
		System.out.println("alert server: " + exchange.getRequestURI().getPath() + " " + p.keySet() + " -> " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		new AlertServer(port);
		System.out.println("Alert server stand-in on http://127.0.0.1:" + port + " (run the app with -Dalerter.server=http://127.0.0.1:" + port + ")");
	}
}
