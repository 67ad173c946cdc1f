/*
 * Stand-in for the SDK's billing server (http://billing.example:8080/Billingcentre/jsp/...) and for the
 * operator's WAP gateway, which cannot be had here. A com.sun.net.httpserver.HttpServer on 127.0.0.1 that
 * answers proxy-style requests for every host: start() points http.proxyHost/http.proxyPort and
 * brasaria.cmwap.proxy at it. It does the protocol's work: reads the session key from dk, issues orders,
 * hands out the protocol DES-encrypted under the session key, serves placeholder gallery images and answers
 * every URL the protocol names, remembering each order's state.
 * It answers UNPAID: cards refused, result queries "failed", the WAP billing page has no confirm link,
 * UMPay/Yilian/Alipay/Huafubao orders taken but never paid. Only test code sets `paid` to make it answer paid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import tools.android.secret.DK_CreateSecret;

public final class BillingStandIn {
	/** Test code only: the billing service then answers paid (cards accepted, queries "1", WAP confirm link). */
	public static volatile boolean paid;
	/** CHARG_TYPE ids offered, in order: 1 phone bill, 2 prepaid card, 3 online bank, 6 Huafubao, 7 bank-card voice, 8 Alipay. */
	public static volatile String types = "1,2,3,6,7,8";
	/** Orders by SSID: pd, pb, name, price, key (session), cardkey, userid, wap, state (new/taken/refused/paid), synok, synerr. */
	public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
	public static int port;

	static final String BASE = "http://billing.example:8080/Billingcentre/jsp/";
	static final String[] PROPS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts", "brasaria.cmwap.proxy"};
	// the product table: pb -> name, price (yuan)
	static final Map<String, String[]> PRODUCTS = Map.of("ZQSRBXZ0101", new String[] {"关卡激活", "4"},
			"ZQSRBXZ0102", new String[] {"2000金币", "2"}, "ZQSRBXZ0103", new String[] {"5000金币", "4"});
	static final Map<String, String> NAMES = Map.of("1", "话费支付", "2", "充值卡支付", "3", "网银支付", "6", "话付宝支付",
			"7", "银行卡语音支付", "8", "支付宝支付");
	static final String[] CARDS = {"移动充值卡", "联通充值卡", "电信充值卡"};
	static final String WAP_KEY = "确认支付", SMS_SPC = "10660000", MSISDN = "13800138000";
	static final SecureRandom RND = new SecureRandom();
	static final AtomicInteger SEQ = new AtomicInteger();
	static final Map<String, String> saved = new HashMap<>();
	static HttpServer server;

	public static synchronized int start() {
		if (server != null)
			return port;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", BillingStandIn::handle);
		server.start();
		port = server.getAddress().getPort();
		for (String k : PROPS)
			saved.put(k, System.getProperty(k));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("brasaria.cmwap.proxy", "127.0.0.1:" + port);
		return port;
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		server = null;
		for (String k : PROPS) {
			if (saved.get(k) == null)
				System.clearProperty(k);
			else
				System.setProperty(k, saved.get(k));
		}
		orders.clear();
		paid = false;
		types = "1,2,3,6,7,8";
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> q = params(x);
			// only the WAP gateway's requests carry X-Online-Host (Brasaria_Go_Cmwap sets it there)
			boolean gateway = x.getRequestHeaders().containsKey("X-Online-Host");
			if (name.equals("billing.jsp"))
				order(x, q, gateway);
			else if (name.equals("getHeader.jsp"))
				headers(x, gateway);
			else if (q.get("ssid") == null || !orders.containsKey(q.get("ssid")))
				reply(x, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
			else
				item(x, name, q, orders.get(q.get("ssid")));
		} catch (Exception e) {
			reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> m = new HashMap<>();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String ct = x.getRequestHeaders().getFirst("Content-Type"), q = x.getRequestURI().getRawQuery();
		if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
			q = q == null ? body : q + "&" + body;
		else
			m.put("body", body);
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// the order request: dk is the session key under the client's key, the body the device description
	static void order(HttpExchange x, Map<String, String> q, boolean gateway) throws IOException {
		String key = DK_CreateSecret.DecryptByDESFromStringKey(q.get("dk"), "<des-key>");
		if (key == null) {
			reply(x, 200, "text/plain", "status: 10002".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] product = PRODUCTS.get(q.get("pb"));
		if (product == null) {
			text(x, DK_CreateSecret.EncryptByDESFromStringKey("status: 10001\r\nCUE: 计费点不存在\r\n", key));
			return;
		}
		int n = SEQ.incrementAndGet();
		Map<String, String> o = new ConcurrentHashMap<>();
		o.put("ssid", String.format("BX%d%04d", System.currentTimeMillis(), n % 10000));
		o.put("userid", String.valueOf(100000 + n));
		o.put("pd", String.valueOf(q.get("pd")));
		o.put("pb", q.get("pb"));
		o.put("name", product[0]);
		o.put("price", product[1]);
		o.put("key", key);
		o.put("cardkey", String.format("%016X", RND.nextLong()));
		o.put("info", q.get("body"));
		o.put("wap", String.valueOf(gateway));
		o.put("state", "new");
		orders.put(o.get("ssid"), o);
		// a remembered charge type (chargtype) that is offered narrows the offer to it
		List<String> offer = Arrays.asList(types.split(","));
		if (offer.contains(q.get("chargtype")))
			offer = List.of(q.get("chargtype"));
		text(x, DK_CreateSecret.EncryptByDESFromStringKey(protocol(o, offer), key));
	}

	// the `KEY: value` lines Brasaria_Resolve_Protocol parses
	static String protocol(Map<String, String> o, List<String> offer) {
		StringBuilder p = new StringBuilder();
		String ssid = o.get("ssid"), s = "?ssid=" + ssid, price = o.get("price"), synok = BASE + "synok.jsp?pd=" + o.get("pd");
		line(p, "status", "10000");
		line(p, "CUE", "请选择支付方式");
		line(p, "PBNAME", o.get("name"));
		line(p, "PRICE", DK_CreateSecret.EncryptByDESFromStringKey(price, o.get("key")));
		line(p, "SSID", ssid);
		line(p, "USERID", o.get("userid"));
		line(p, "IMG", BASE + "img.jsp" + s + "&i=0|" + BASE + "img.jsp" + s + "&i=1");
		StringBuilder ct = new StringBuilder();
		for (String t : offer)
			ct.append(ct.length() > 0 ? "|" : "").append(NAMES.get(t)).append('(').append(t).append(')');
		line(p, "CHARG_TYPE", ct.toString());
		line(p, "SYNOK", synok);
		line(p, "SYNERR", BASE + "synerr.jsp?pd=" + o.get("pd"));
		line(p, "SYNQUERY", BASE + "query.jsp?pd=" + o.get("pd") + "&ssid=" + ssid);
		for (String t : offer) {
			String c = NAMES.get(t) + price + "元";
			if (t.equals("1")) {
				// one SMS of 1 yuan per yuan; WAP billing only for orders that came through the WAP gateway
				line(p, "MOBILE_CUE_0", o.get("wap").equals("true") ? "短信+WAP" : "短信");
				line(p, "MOBILE_TITLE_0", c);
				line(p, "SMS_SPC_0", SMS_SPC);
				line(p, "SMS_MSG_0", o.get("pb") + "#" + ssid);
				line(p, "SMS_CUE_0", c);
				line(p, "SMS_NUM_0", price);
				line(p, "SMS_SYNOK_0", synok);
				line(p, "SMS_BILLING_ID_0", "S0");
				if (o.get("wap").equals("true")) {
					line(p, "PAY_CUE_0", c);
					line(p, "PAY_URL_0", BASE + "wap.jsp" + s);
					line(p, "PAY_REF_0", BASE + "billing.jsp");
					line(p, "PAY_UAS_0", "Mozilla/5.0 (Linux; Android) WAP");
					line(p, "PAY_KEY_0", WAP_KEY);
					line(p, "PAY_TYPE_0", "1");
					line(p, "PAY_LEN_0", "1");
					line(p, "PAY_DTIME_0", "0");
					line(p, "PAY_WTIME_0", "0");
					line(p, "PAY_BILLING_ID_0", "W" + o.getOrDefault("retried", "0"));
				}
			} else if (t.equals("2")) {
				for (int i = 0; i < CARDS.length; i++) {
					line(p, "CARD_CUE_" + i, c);
					line(p, "CARD_NAME_" + i, CARDS[i]);
					line(p, "CARD_PRICE_" + i, price);
					line(p, "CARD_NUMBER_NAME_" + i, "卡号");
					line(p, "CARD_PASSWORD_NAME_" + i, "密码");
					line(p, "CARD_URL_" + i, BASE + "card.jsp" + s + "&card=" + i);
					line(p, "CARD_BILLING_ID_" + i, "C" + i);
					line(p, "CARD_KEY_" + i, o.get("cardkey"));
				}
			} else {
				String k = t.equals("3") ? "BANK" : t.equals("6") ? "HUAFUBAO" : t.equals("7") ? "YILIAN" : "ALIPAY";
				line(p, k + "_CUE", c);
				line(p, k + "_PRICE", price);
				line(p, k + "_URL", BASE + k.toLowerCase() + ".jsp" + s + (t.equals("8") ? "&k16_87=op_alipay" : ""));
				line(p, k + "_BILLING_ID", k.substring(0, 1));
				if (t.equals("3"))
					line(p, "BANK_PAYTYPE", "1");
				if (t.equals("7"))
					line(p, "YILIAN_SWITCH", "on");
			}
		}
		return p.toString();
	}

	static void line(StringBuilder p, String k, String v) {
		p.append(k).append(": ").append(v).append("\r\n");
	}

	// every URL the protocol hands out; o is the order its ssid names
	static void item(HttpExchange x, String name, Map<String, String> q, Map<String, String> o) throws IOException {
		String bt = q.get("billingtype");
		switch (name) {
			case "img.jsp": {
				BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
				int[] px = new int[160 * 120];
				Arrays.fill(px, q.get("i").equals("0") ? 0x4A90D9 : 0x7BC043);
				im.setRGB(0, 0, 160, 120, px, 0, 160);
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ImageIO.write(im, "png", bo);
				reply(x, 200, "image/png", bo.toByteArray());
				break;
			}
			case "synok.jsp":
				o.put("synok", String.valueOf(bt));
				text(x, settle(o) ? "10000" : "-1");
				break;
			case "synerr.jsp":
				o.put("synerr", String.valueOf(bt));
				// a failed WAP billing gets new billing codes once: a fresh (plain) protocol for the same order
				if ("1".equals(bt) && o.get("wap").equals("true") && o.putIfAbsent("retried", "1") == null)
					text(x, protocol(o, List.of("1")));
				else
					text(x, "-1");
				break;
			case "query.jsp":
				text(x, settle(o) ? "1" : "2");
				break;
			case "card.jsp": {
				String key = DK_CreateSecret.DecryptByDESFromStringKey(q.get("dk"), "YOUR_DES_KEY");
				String no = DK_CreateSecret.DecryptByDESFromStringKey(q.get("cardno"), o.get("cardkey"));
				String pwd = DK_CreateSecret.DecryptByDESFromStringKey(q.get("cardpwd"), o.get("cardkey"));
				String res = !o.get("key").equals(key) || !o.get("price").equals(DK_CreateSecret.DecryptByDESFromStringKey(q.get("price"), key)) ? "1003"
						: no == null || !no.matches("\\d{10,20}") ? "1001" : pwd == null || !pwd.matches("\\d{6,20}") ? "1002"
						: paid ? "10000" : "1004";
				o.put("state", res.equals("10000") ? "paid" : "refused");
				text(x, res);
				break;
			}
			case "wap.jsp":
				o.replace("state", "new", "taken");
				html(x, "<p>" + o.get("name") + " " + o.get("price") + "元</p>" + (paid ? "<a href=\"wapok.jsp?ssid=" + o.get("ssid")
						+ "\">" + WAP_KEY + "</a>" : "<p>暂时无法订购</p>") + "<a href=\"" + BASE + "billing.jsp\">返回</a>");
				break;
			case "wapok.jsp":
				if (!paid) {
					reply(x, 403, "text/plain", new byte[0]);
					break;
				}
				o.put("state", "paid");
				html(x, "<p>订购成功</p>");
				break;
			case "bank.jsp":
				o.replace("state", "new", "taken");
				text(x, "token: " + String.format("%016x", RND.nextLong()) + "\r\ntrade_no: T" + o.get("ssid") + "\r\n");
				break;
			case "huafubao.jsp":
				o.replace("state", "new", "taken");
				text(x, "merid: " + o.get("pd") + "\r\ngoodsid: " + o.get("pb") + "\r\n");
				break;
			case "yilian.jsp": {
				String key = DK_CreateSecret.DecryptByDESFromStringKey(q.get("dk"), "DK_KEY_PLACEHOLDER");
				String info = DK_CreateSecret.DecryptByDESFromStringKey(q.get("info"), key);
				Properties p = new Properties();
				p.load(new StringReader(info == null ? "" : info));
				boolean ok = o.get("key").equals(key) && o.get("ssid").equals(p.getProperty("ssid"))
						&& o.get("price").equals(p.getProperty("yl_a")) && !p.getProperty("yl_c_i", "").isEmpty();
				if (ok)
					o.replace("state", "new", "taken");
				text(x, ok ? "0000000|下单成功" : "0000001|订单信息有误，请检查后重试！");
				break;
			}
			case "alipay.jsp":
				o.replace("state", "new", "taken");
				if (paid && q.get("isSuccess") == null) {
					x.getResponseHeaders().add("Location", x.getRequestURI() + "&isSuccess=1");
					reply(x, 302, "text/plain", new byte[0]);
					break;
				}
				html(x, "<p>" + o.get("name") + " " + o.get("price") + "元：" + (paid ? "支付成功" : "尚未支付")
						+ "</p><button onclick=\"alipay.onClick()\">返回游戏</button>");
				break;
			default:
				reply(x, 404, "text/plain", new byte[0]);
		}
	}

	// the billing service's word on an order: paid once `paid` is set
	static boolean settle(Map<String, String> o) {
		if (paid)
			o.put("state", "paid");
		return o.get("state").equals("paid");
	}

	// the operator's header echo page; the gateway adds the caller's number
	static void headers(HttpExchange x, boolean gateway) throws IOException {
		StringBuilder h = new StringBuilder();
		x.getRequestHeaders().forEach((k, v) -> h.append(k).append('=').append(String.join(",", v)).append("<br/>"));
		html(x, h + (gateway ? "x-up-calling-line-id=" + MSISDN + "<br/>" : ""));
	}

	static void html(HttpExchange x, String body) throws IOException {
		reply(x, 200, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static void text(HttpExchange x, String body) throws IOException {
		reply(x, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
	}
}
