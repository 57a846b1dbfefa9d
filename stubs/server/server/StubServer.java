/*
 * Stand-in for the app's server, not the real one: a small working replacement on a port of this
 * machine, for the start and the tests. It answers the app's "230" interface (f1 registers a new
 * user, f6 gives the page addresses on this same server) and serves those pages as plain HTML.
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=server.StubServer -Dexec.classpathScope=test
 * (port 8230, or -Dexec.args=PORT). JSON comes from org.json on the test class path.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

	private final HttpServer http;
	private final AtomicLong userIds = new AtomicLong(10000);
	/** 运营商报给服务端的本机号码，没有时为空 */
	public volatile String carrierPhone = "";

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/230", ex -> {
			try {
				reply(ex, 200, "application/json", app230(ex, new JSONObject(body(ex))).toString());
			} catch (JSONException e) {
				reply(ex, 400, "text/plain", "bad request: " + e.getMessage());
			}
		});
		http.createContext("/page/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/page/".length());
			reply(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + name
					+ "</title></head><body><h1>" + name + "</h1></body></html>");
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8230);
		System.out.println("server stand-in at " + server.url());
	}

	/** 本服务的地址，以 / 结尾 */
	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	/** 已注册的用户数 */
	public long users() {
		return userIds.get() - 10000;
	}

	public void stop() {
		http.stop(0);
	}

	/** 230 接口：groups 列出的各组 */
	private JSONObject app230(HttpExchange ex, JSONObject request) throws JSONException {
		List<String> groups = Arrays.asList(request.getString("groups").split(","));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		JSONObject answer = new JSONObject().put("pub", new JSONObject().put("status", "0").put("msg", "成功"));
		if (groups.contains("f1")) {
			// 注册：每次一个新用户，余额从 0 起
			answer.put("f1", new JSONObject().put("basicUrl", base).put("userId", "" + userIds.incrementAndGet())
					.put("channelFee", "5").put("remainSum", "0").put("pirceUnit", "看点").put("phoneNum", carrierPhone));
		}
		if (groups.contains("f6")) {
			answer.put("f6", new JSONObject().put("classifyUrl", base + "page/classify")
					.put("featuredUrl", base + "page/featured").put("infoFlowUrl", base + "page/info_flow"));
		}
		return answer;
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
