// Stand-in for the school server that the app signs in against (not the real server): it plays
// rb_login.php, psuserlist and aresearchuserlist on 127.0.0.1:18080 from the accounts in
// stubs/users.json, with the app's SEED key, for the tests and the README's start command.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolServer {
	static final byte[] KEY = {
		(byte)0x2d, (byte)0x4a, (byte)0x91, (byte)0x0c, (byte)0x6e, (byte)0xb3, (byte)0x17, (byte)0xd8,
		(byte)0x5f, (byte)0x22, (byte)0xa9, (byte)0x70, (byte)0xc4, (byte)0x3b, (byte)0x86, (byte)0xe1 };
	static final byte[] IV = {
		(byte)0x13, (byte)0x57, (byte)0x9b, (byte)0xdf, (byte)0x24, (byte)0x68, (byte)0xac, (byte)0xe0,
		(byte)0x31, (byte)0x75, (byte)0xb9, (byte)0xfd, (byte)0x42, (byte)0x86, (byte)0xca, (byte)0x0e };
	static HttpServer server;
	static JSONObject accounts;

	/** Starts the server once for this class loader, with the accounts read from stubs/users.json. */
	public static synchronized void start() throws Exception {
		if (server != null) return;
		accounts = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/users.json")), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/rb_login.php", ex -> answer(ex, login(form(ex).get("key")), "EUC-KR"));
		server.createContext("/psuserlist", ex -> answer(ex, list(form(ex).get("param"), true), "UTF-8"));
		server.createContext("/aresearchuserlist", ex -> answer(ex, list(form(ex).get("param"), false), "UTF-8"));
		server.start();
	}

	/** Stops the server, as when the school's server is down; start() starts it again. */
	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	static byte[] seed(boolean encrypt, byte[] in) throws Exception {
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		c.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
		byte[] out = new byte[c.getOutputSize(in.length)];
		int n = c.processBytes(in, 0, in.length, out, 0);
		n += c.doFinal(out, n);
		return java.util.Arrays.copyOf(out, n);
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	/** The request's JSON: the app encrypts EUC-KR text. */
	static JSONObject request(String sealed) throws Exception {
		return new JSONObject(new String(seed(false, Base64.getDecoder().decode(sealed)), "EUC-KR"));
	}

	/** The account with that id and URL-encoded password, or null; "" when the id is unknown. */
	static Object account(String id, String encodedPw) throws Exception {
		JSONObject a = accounts.optJSONObject(id);
		if (a == null) return "";
		return a.getString("password").equals(URLDecoder.decode(encodedPw, "UTF-8")) ? a : null;
	}

	static String login(String key) {
		try {
			JSONObject req = request(key), xidedu = new JSONObject(), out = new JSONObject().put("xidedu", xidedu);
			Object a = account(req.getString("duser_id"), req.getString("duser_pw"));
			if ("".equals(a)) {
				xidedu.put("xmsg", "NoUser");
			} else if (a == null) {
				xidedu.put("xmsg", "NoIdPass");
			} else if (((JSONObject) a).optBoolean("notice_only")) {
				xidedu.put("xmsg", "PsOk");
			} else {
				JSONObject acc = (JSONObject) a;
				xidedu.put("xmsg", "Ok").put("mcount", String.valueOf(acc.getJSONArray("rollbook").length()));
				for (String k : new String[]{"xuser", "rollbooksang", "rollbook", "seasonSugangInfoList", "seasonSugangInfoListForProAndStu"})
					out.put(k, acc.get(k));
			}
			return out.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** psuserlist (notices) or aresearchuserlist (surveys) of the account in the request. */
	static String list(String param, boolean notices) {
		JSONObject xidps = new JSONObject();
		try {
			JSONObject req = request(param).getJSONObject("xidps");
			Object a = account(req.getString("user_id"), req.getString("user_pass"));
			if (!(a instanceof JSONObject)) {
				xidps.put("status", "401");
			} else {
				JSONObject acc = (JSONObject) a, user = acc.getJSONObject("xuser");
				xidps.put("status", "200");
				if (notices) xidps.put("resultObject", new JSONObject().put("name", user.getString("USER_NM"))
						.put("sosok_nm", user.getString("DEPT_NM")).put("user_gubun", user.getString("CLSF1_NM"))
						.put("phone_no", acc.getString("phone")));
				JSONArray rows = acc.optJSONArray(notices ? "notices" : "surveys");
				xidps.put("resultList", rows == null ? new JSONArray() : rows);
			}
			return new JSONObject().put("xidps", xidps).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Sends the answer SEED-encrypted from text in that charset, with a session cookie; 400 for a request that did not decrypt. */
	static void answer(HttpExchange ex, String json, String charset) throws IOException {
		byte[] body = new byte[0];
		try {
			if (json != null) body = Base64.getEncoder().encode(seed(true, json.getBytes(charset)));
		} catch (Exception e) {
			json = null;
		}
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
		ex.sendResponseHeaders(json == null ? 400 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
