/*
 * Stand-in for the app's server, not the real one: a small working replacement on a port of this
 * machine, for the start and the tests. It answers the app's "230" interface (f1 registers a new
 * user, f6 gives the page addresses on this same server) and serves those pages as plain HTML.
 * Recharge: recharge/order makes an order for an amount id with the pay data of its channel (type
 * alipay, huawei or rdo), signed with this stand-in's own key; recharge/notify records the result
 * reported for each order and answers result 1 only for an order reported paid.
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=server.StubServer -Dexec.classpathScope=test
 * (port 8230, or -Dexec.args=PORT). JSON comes from org.json on the test class path.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each instance binds its own port when constructed and keeps users and orders only in memory, so
 * a new instance starts with no users and no orders.
 */
public class StubServer {

	private final HttpServer http;
	/**
	 * Counter base for user ids: the first registration gets 10001, and users() subtracts the same
	 * base.
	 */
	private final AtomicLong userIds = new AtomicLong(10000);
	/** 运营商报给服务端的本机号码，没有时为空 */
	public volatile String carrierPhone = "";
	/** 充值金额：金额编号对应的元数 */
	private static final Map<String, String> AMOUNTS = Map.of("1", "6.00", "2", "30.00", "3", "50.00");
	/**
	 * Appended to the content before hashing in sign(), so signatures only match ones made by this
	 * class.
	 */
	private static final String SIGN_KEY = "stub-server-key";
	/**
	 * The first order number handed out is "20001".
	 */
	private final AtomicLong orderIds = new AtomicLong(20000);
	/** 订单号对应报来的支付结果，还没报时为空串 */
	private final Map<String, String> orders = new ConcurrentHashMap<>();

	/**
	 * Handlers get the request body already parsed; a JSONException they throw becomes a 400 reply
	 * in json().
	 */
	private interface Api {
		JSONObject answer(HttpExchange ex, JSONObject request) throws JSONException;
	}

	public StubServer(int port) throws IOException {
		// Bound to loopback only; with port 0 the system picks a free port, which url() then reads
		// back.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		json("/230", this::app230);
		json("/recharge/order", this::order);
		json("/recharge/notify", this::orderNotify);
		http.createContext("/page/", ex -> {
			// getPath() excludes the query, so /page/rdo_pay?orderNum=20001 yields the name
			// "rdo_pay", used as both title and heading.
			String name = ex.getRequestURI().getPath().substring("/page/".length());
			reply(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + name
					+ "</title></head><body><h1>" + name + "</h1></body></html>");
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		// Defaults to 8230; a non-numeric argument throws NumberFormatException before anything is
		// bound.
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8230);
		System.out.println("server stand-in at " + server.url());
	}

	/** 本服务的地址，以 / 结尾 */
	public String url() {
		// Uses the actually bound port, while base() builds addresses from the Host header the
		// client sent.
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	/** 已注册的用户数 */
	public long users() {
		// After three f1 registrations the counter is 10003, so this returns 3.
		return userIds.get() - 10000;
	}

	/** 订单报来的支付结果：还没报时为空串，没有这个订单时为 null */
	public String reported(String orderNum) {
		return orders.get(orderNum);
	}

	public void stop() {
		http.stop(0);
	}

	private void json(String path, Api api) {
		http.createContext(path, ex -> {
			try {
				// The body must be one JSON object, and an empty body fails as 400. Error answers
				// from handlers still go out as HTTP 200, with status "1" inside.
				reply(ex, 200, "application/json", api.answer(ex, new JSONObject(body(ex))).toString());
			} catch (JSONException e) {
				reply(ex, 400, "text/plain", "bad request: " + e.getMessage());
			}
		});
	}

	/** 230 接口：groups 列出的各组 */
	private JSONObject app230(HttpExchange ex, JSONObject request) throws JSONException {
		// A missing groups field fails as 400; names match exactly, so "f1, f6" does not match f6
		// because of the space.
		List<String> groups = Arrays.asList(request.getString("groups").split(","));
		String base = base(ex);
		// pub is always present, even when no requested group is known.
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

	/** 下单：新订单号，加上该渠道支付要用的数据 */
	private JSONObject order(HttpExchange ex, JSONObject request) throws JSONException {
		// A missing moneyId reads as "", which is not a key, so it gets the error answer.
		String amount = AMOUNTS.get(request.optString("moneyId"));
		if (amount == null) {
			return error("没有这个金额：" + request.optString("moneyId"));
		}
		// The number is taken before the channel is checked, so an unknown channel uses up a
		// number that is never recorded.
		String orderNum = "" + orderIds.incrementAndGet();
		String base = base(ex);
		// Sorted keys make the huawei signature input deterministic: toString gives "{amount=...,
		// applicationID=..., ...}" in key order.
		TreeMap<String, String> order = new TreeMap<>();
		switch (request.optString("type")) {
			case "alipay":
				String info = "out_trade_no=\"" + orderNum + "\"&total_fee=\"" + amount + "\"&notify_url=\"" + base + "recharge/notify\"";
				order.put("orderInfo", info + "&sign=\"" + sign(info) + "\"");
				break;
			case "huawei":
				order.put("productName", "看点充值");
				order.put("productDesc", amount + "元充值");
				order.put("applicationID", "10086001");
				order.put("requestId", orderNum);
				order.put("amount", amount);
				order.put("merchantId", "900086001");
				order.put("merchantName", "推荐页");
				order.put("sdkChannel", "1");
				order.put("url", base + "recharge/notify");
				order.put("serviceCatalog", "X6");
				order.put("extReserved", request.optString("moneyId"));
				// Signs the eleven entries put so far; neither sign itself nor orderNum, added
				// later, is covered.
				order.put("sign", sign(order.toString()));
				break;
			case "rdo":
				// 没有手机号时要切到运营商网络，由运营商认出本机号码
				order.put("payUrl", base + "page/rdo_pay?orderNum=" + orderNum + "&amount=" + amount);
				// An empty or missing phoneNum gives "1".
				order.put("needChangeNet", request.optString("phoneNum").isEmpty() ? "1" : "0");
				order.put("resultInfo", "amount=" + amount);
				break;
			default:
				return error("没有这个渠道：" + request.optString("type"));
		}
		// Recorded as not yet reported only once a known channel has produced its data.
		orders.put(orderNum, "");
		order.put("orderNum", orderNum);
		return new JSONObject(order).put("status", "0").put("msg", "成功");
	}

	/** 通知：记下各订单报来的结果；都报已支付时 result 为 1 */
	private JSONObject orderNotify(HttpExchange ex, JSONObject request) throws JSONException {
		JSONArray list = request.getJSONArray("orders");
		// An empty list gives result "0".
		boolean paid = list.length() > 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject order = list.getJSONObject(i);
			// replace() returns null for an unknown order; orders earlier in the same list keep
			// the results already written.
			if (orders.replace(order.optString("orderNum"), order.optString("result")) == null) {
				return error("没有这个订单：" + order.optString("orderNum"));
			}
			// Results "1" and "0" in one list give paid false, so the answer is "0".
			paid &= "1".equals(order.optString("result"));
		}
		return new JSONObject().put("status", "0").put("msg", "成功").put("result", paid ? "1" : "0");
	}

	/** 请求所到的本服务地址，以 / 结尾 */
	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
	}

	private static JSONObject error(String msg) throws JSONException {
		return new JSONObject().put("status", "1").put("msg", msg);
	}

	private static String sign(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((content + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
			// Pads to 64 hex digits because BigInteger drops leading zero bytes.
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read() returns -1 at the end of the body, which ends the loop.
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		// The byte length is sent up front, so the reply is fixed-length, and closing the stream
		// below completes the exchange.
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
