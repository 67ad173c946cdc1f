package brasaria.android.https;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brasaria.android.charging.Brasaria_Pay_Item;
import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_Go_Cmwap {

	private static final Pattern LINK = Pattern.compile("<(a|anchor)\\b.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);
	private Proxy mProxy;

	// proxy: the operator's WAP gateway; it is reached where brasaria.cmwap.proxy ("host:port") says, never dialled itself
	public Brasaria_Go_Cmwap(String proxy) {
		if (proxy == null)
			return;
		String gw = System.getProperty("brasaria.cmwap.proxy");
		if (gw == null)
			throw new IllegalStateException("brasaria.cmwap.proxy is not set");
		int i = gw.lastIndexOf(':');
		mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(gw.substring(0, i), Integer.parseInt(gw.substring(i + 1))));
	}

	// the body on HTTP 200, else null; body != null makes it a POST
	private byte[] Load(String url, String ref, String uas, String cdid, byte[] body, String ctype) {
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) (mProxy == null ? u.openConnection() : u.openConnection(mProxy));
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (mProxy != null)
				conn.setRequestProperty("X-Online-Host", GetHost(url));
			if (ref != null && ref.length() > 0)
				conn.setRequestProperty("Referer", ref);
			if (uas != null && uas.length() > 0)
				conn.setRequestProperty("User-Agent", uas);
			if (cdid != null)
				conn.setRequestProperty("cdid", cdid);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", ctype);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logs.i("info", "http " + conn.getResponseCode() + " : " + url);
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bo.write(buf, 0, n);
			in.close();
			return bo.toByteArray();
		} catch (Exception e) {
			Logs.i("info", "http fail : " + url + " , e == " + e);
			return null;
		}
	}

	private String Text(String url, String ref, String uas, String cdid, String body) {
		try {
			byte[] b = Load(url, ref, uas, cdid, body == null ? null : body.getBytes("UTF-8"), "application/x-www-form-urlencoded");
			return b == null ? null : new String(b, "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}

	private String NotNull(String s) {
		return s == null ? "" : s;
	}

	public String Get_Protocol(String url, String cdid, byte[] info) {
		try {
			byte[] b = Load(url, null, null, cdid, info == null ? new byte[0] : info, "text/plain; charset=UTF-8");
			return b == null ? null : new String(b, "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}

	public byte[][] Get_Bitmap(String[] urls) {
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (String url : urls) {
			byte[] b = Load(url.trim(), null, null, null, null, null);
			if (b != null && b.length > 0)
				list.add(b);
		}
		return list.toArray(new byte[list.size()][]);
	}

	public String Send_Result(String url, String uas, String cdid) {
		return NotNull(Text(url, null, uas, cdid, null));
	}

	public String Query_Charging_result(String url, String cdid) {
		return NotNull(Text(url, null, null, cdid, null));
	}

	public String Pay_Card(String url, String key, String number, String password, String price, String cdid) {
		String body = "cardno=" + DK_CreateSecret.EncryptByDESFromStringKey(number, key)
				+ "&cardpwd=" + DK_CreateSecret.EncryptByDESFromStringKey(password, key) + "&price=" + price;
		return NotNull(Text(url, null, null, cdid, body));
	}

	public String GetUmPayInfo(String url, String cdid) {
		return NotNull(Text(url, null, null, cdid, null));
	}

	public String Yilian_Charging(String url, String cdid) {
		return NotNull(Text(url, null, null, cdid, null));
	}

	public String Get_PhoneNumber(String url) {
		return Text(url, null, null, null, null);
	}

	public String GetHost(String url) {
		try {
			return new URL(url).getAuthority();
		} catch (Exception e) {
			return null;
		}
	}

	private int Num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private void Sleep(int seconds) {
		try {
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
		}
	}

	// the WAP billing page: fetch it, follow its confirm link (the <a>/<anchor> whose markup holds key) after wtime s;
	// len tries dtime s apart; type "1" follows by POST (the link's query as the form), other types by GET
	public boolean Go_Charging(String url, String ref, String uas, String key, String type, String wtime,
			String len, String dtime, String cdid, Brasaria_Pay_Item keyItem) {
		int times = Math.max(1, Num(len, 1));
		for (int i = 0; i < times; i++) {
			if (i > 0)
				Sleep(Num(dtime, 0));
			String page = Text(url, ref, uas, cdid, null);
			if (page == null)
				continue;
			String link = null;
			Matcher m = LINK.matcher(page);
			while (link == null && key != null && m.find()) {
				Matcher h = HREF.matcher(m.group());
				if (m.group().indexOf(key) > -1 && h.find())
					link = h.group(1).replace("&amp;", "&");
			}
			if (link == null) {
				Logs.i("info", "Go_Charging, no confirm link : " + url);
				return false;
			}
			Sleep(Num(wtime, 0));
			try {
				String go = new URL(new URL(url), link).toString();
				String form = null;
				if ("1".equals(type)) {
					int q = go.indexOf('?');
					form = q < 0 ? "" : go.substring(q + 1);
					go = q < 0 ? go : go.substring(0, q);
				}
				if (Text(go, url, uas, cdid, form) != null)
					return true;
			} catch (Exception e) {
				Logs.i("info", "Go_Charging, e == " + e);
			}
		}
		return false;
	}
}
