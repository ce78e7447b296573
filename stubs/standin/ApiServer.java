// Stand-in for the app's server photoframe-api.example (ConstantSet's endpoints): HTTP on 127.0.0.1 port 80, each call a
// POST with a form field `key` holding JSON. It keeps users, frames and their bindings, frame settings, posts, messages,
// suggestions, dealer accounts and print orders, and answers from them in the shapes the app's code parses.
// Payment is a billing service: its page and judgeOrder answer unpaid until a test calls markPaid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

	static final String HOST = "http://photoframe-api.example";
	static final String CAN_BIND = "相片宝可以继续绑定";
	static final String NO_BINDING = "无绑定数据";

	/** A small fixed table of provinces → cities → districts for getAddress. */
	static final Map<String, Map<String, List<String>>> AREAS = new LinkedHashMap<String, Map<String, List<String>>>();
	static {
		Map<String, List<String>> gd = new LinkedHashMap<String, List<String>>();
		gd.put("广州市", Arrays.asList("天河区", "越秀区", "海珠区"));
		gd.put("深圳市", Arrays.asList("南山区", "福田区", "罗湖区"));
		AREAS.put("广东省", gd);
		Map<String, List<String>> bj = new LinkedHashMap<String, List<String>>();
		bj.put("北京市", Arrays.asList("朝阳区", "海淀区", "东城区"));
		AREAS.put("北京市", bj);
		Map<String, List<String>> zj = new LinkedHashMap<String, List<String>>();
		zj.put("杭州市", Arrays.asList("西湖区", "上城区", "滨江区"));
		zj.put("宁波市", Arrays.asList("海曙区", "江北区", "鄞州区"));
		AREAS.put("浙江省", zj);
	}

	// ---------------------------------------------------------------- start / reset / test calls

	/** Starts the server once per JVM (later calls do nothing). */
	public static void start() {
		if (!StandIns.firstStart("api")) {
			return;
		}
		try {
			// the JDK's server rejects a request line "POST //x.do? ...", so a front on port 80 turns "//" into "/"
			// and hands the connection to the JDK server on a free loopback port
			final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			server.createContext("/", ApiServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-api");
				t.setDaemon(true);
				return t;
			}));
			// a thread inherits daemon from its creator: started from a daemon thread, the dispatcher is one too
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			final int inner = server.getAddress().getPort();
			StandIns.listen("standin-api", 80, c -> relay(c, inner));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Forgets everything it was told (users, frames, bindings, settings, posts, messages, orders, version...). */
	public static void reset() {
		Map<String, Object> root = StandIns.root();
		synchronized (root) {
			for (String k : new String[] { "users", "frames", "bindings", "messages", "suggestions", "posts", "orders",
					"accounts", "version", "apk", "seq" }) {
				root.remove(k);
			}
		}
	}

	/** A frame that exists (made by the factory): only known frames can be bound. */
	public static void addFrame(String uniqueNum) {
		synchronized (StandIns.root()) {
			frames().putIfAbsent(uniqueNum, defaultSettings(uniqueNum));
		}
	}

	/** A user who has already named himself and bound this frame, its owner having accepted (what earlier runs left). */
	public static void bind(String token, String nickName, String uniqueNum, String remarkName) {
		synchronized (StandIns.root()) {
			addFrame(uniqueNum);
			user(token).put("nickName", nickName);
			Map<String, String> b = new HashMap<String, String>();
			b.put("id", String.valueOf(next()));
			b.put("token", token);
			b.put("uniqueNum", uniqueNum);
			b.put("remarkName", remarkName);
			b.put("state", "1");
			b.put("setState", "0");
			bindings().add(b);
		}
	}

	/** The frame's owner accepts the waiting bind requests for this frame; returns how many were accepted. */
	public static int acceptBind(String uniqueNum) {
		synchronized (StandIns.root()) {
			int n = 0;
			for (Map<String, String> b : bindings()) {
				if (b.get("uniqueNum").equals(uniqueNum) && b.get("state").equals("0")) {
					b.put("state", "1");
					// push format: nickname|type|-|content|id|time|-  (type 4 = bind accepted)
					messages(b.get("token")).add(b.get("remarkName") + "|4|0|" + b.get("remarkName") + "|" + b.get("id")
							+ "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "|0");
					n++;
				}
			}
			return n;
		}
	}

	/** A user who has named himself and asked to bind this frame; its owner has not answered yet. */
	public static void request(String token, String nickName, String uniqueNum, String remarkName) {
		synchronized (StandIns.root()) {
			bind(token, nickName, uniqueNum, remarkName);
			binding(token, uniqueNum).put("state", "0");
		}
	}

	/** The frame's owner locks its settings: the phones bound to it may no longer change them (setState 1). */
	public static void lockSettings(String uniqueNum) {
		synchronized (StandIns.root()) {
			for (Map<String, String> b : bindings()) {
				if (b.get("uniqueNum").equals(uniqueNum)) {
					b.put("setState", "1");
				}
			}
		}
	}

	/** On the frame itself its owner picks the weekdays (1 Monday ... 7 Sunday) it opens and shuts down on. */
	public static void setDays(String uniqueNum, List<Integer> open, List<Integer> shutdown) {
		synchronized (StandIns.root()) {
			frames().get(uniqueNum).put("autoOpenDay", new ArrayList<Object>(open));
			frames().get(uniqueNum).put("autoShutdownDay", new ArrayList<Object>(shutdown));
		}
	}

	/** The frame's owner unbinds the phones bound to it (state 2). */
	public static void ownerUnbinds(String uniqueNum) {
		synchronized (StandIns.root()) {
			for (Map<String, String> b : bindings()) {
				if (b.get("uniqueNum").equals(uniqueNum)) {
					b.put("state", "2");
				}
			}
		}
	}

	/** The server holds a message (push format) for this phone until the app fetches it (appGetMassage). */
	public static void addMessage(String token, String message) {
		synchronized (StandIns.root()) {
			messages(token).add(message);
		}
	}

	/** The newest app version and its APK; getVersion offers the APK to an app whose version is older. */
	public static void setVersion(String version, File apk) {
		Map<String, Object> root = StandIns.root();
		synchronized (root) {
			root.put("version", version);
			root.put("apk", apk == null ? null : apk.getPath());
		}
	}

	/** The billing service reports the order paid (only a test calls this). */
	public static boolean markPaid(String orderNo) {
		synchronized (StandIns.root()) {
			Map<String, Object> o = orders().get(orderNo);
			if (o == null) {
				return false;
			}
			o.put("paid", Boolean.TRUE);
			o.put("tradeNo", "T" + orderNo);
			return true;
		}
	}

	public static String getNickname(String token) {
		synchronized (StandIns.root()) {
			Map<String, String> u = users().get(token);
			return u == null ? null : u.get("nickName");
		}
	}

	public static String getUniqueId(String token) {
		synchronized (StandIns.root()) {
			Map<String, String> u = users().get(token);
			return u == null ? null : u.get("uniqueId");
		}
	}

	/** "0" waiting for the owner, "1" bound, null when this phone has no binding for the frame. */
	public static String getBindingState(String token, String uniqueNum) {
		synchronized (StandIns.root()) {
			Map<String, String> b = binding(token, uniqueNum);
			return b == null ? null : b.get("state");
		}
	}

	public static Map<String, Object> getFrameSettings(String uniqueNum) {
		synchronized (StandIns.root()) {
			Map<String, Object> s = frames().get(uniqueNum);
			return s == null ? null : new HashMap<String, Object>(s);
		}
	}

	public static List<String> getSuggestions() {
		synchronized (StandIns.root()) {
			List<String> l = new ArrayList<String>();
			for (Map<String, String> s : suggestions()) {
				l.add(s.get("suggest"));
			}
			return l;
		}
	}

	/** Each post: stampleId, key, token, photos, descriptions, uniqueNums (lists), complete (Boolean). */
	public static List<Map<String, Object>> getPosts() {
		synchronized (StandIns.root()) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : posts()) {
				l.add(new HashMap<String, Object>(p));
			}
			return l;
		}
	}

	/** Each order: orderNo, uniqueNum, photoIds, photoNumbers, images (name → path), number, sum, address fields, paid... */
	public static List<Map<String, Object>> getOrders() {
		synchronized (StandIns.root()) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : orders().values()) {
				l.add(new HashMap<String, Object>(o));
			}
			return l;
		}
	}

	/** The platforms (e.g. SinaWeibo) this phone has bound a dealer account on. */
	public static List<String> getBoundPlatforms(String token) {
		synchronized (StandIns.root()) {
			Map<String, Map<String, String>> a = accounts().get(token);
			return a == null ? new ArrayList<String>() : new ArrayList<String>(a.keySet());
		}
	}

	static boolean isBound(String token, String uniqueNum) {
		synchronized (StandIns.root()) {
			Map<String, String> b = binding(token, uniqueNum);
			return b != null && b.get("state").equals("1");
		}
	}

	// ---------------------------------------------------------------- kept data (plain JDK types, see StandIns.root)

	@SuppressWarnings("unchecked")
	static <T> T kept(String name, T empty) {
		Map<String, Object> root = StandIns.root();
		Object o = root.get(name);
		if (o == null) {
			root.put(name, empty);
			return empty;
		}
		return (T) o;
	}

	static Map<String, Map<String, String>> users() {
		return kept("users", new LinkedHashMap<String, Map<String, String>>());
	}

	static Map<String, Map<String, Object>> frames() {
		return kept("frames", new LinkedHashMap<String, Map<String, Object>>());
	}

	static List<Map<String, String>> bindings() {
		return kept("bindings", new ArrayList<Map<String, String>>());
	}

	static List<String> messages(String token) {
		Map<String, List<String>> m = kept("messages", new HashMap<String, List<String>>());
		if (!m.containsKey(token)) {
			m.put(token, new ArrayList<String>());
		}
		return m.get(token);
	}

	static List<Map<String, String>> suggestions() {
		return kept("suggestions", new ArrayList<Map<String, String>>());
	}

	static List<Map<String, Object>> posts() {
		return kept("posts", new ArrayList<Map<String, Object>>());
	}

	static Map<String, Map<String, Object>> orders() {
		return kept("orders", new LinkedHashMap<String, Map<String, Object>>());
	}

	static Map<String, Map<String, Map<String, String>>> accounts() {
		return kept("accounts", new HashMap<String, Map<String, Map<String, String>>>());
	}

	static int next() {
		int n = kept("seq", Integer.valueOf(100000)) + 1;
		StandIns.root().put("seq", n);
		return n;
	}

	static Map<String, String> user(String token) {
		Map<String, String> u = users().get(token);
		if (u == null) {
			u = new HashMap<String, String>();
			u.put("uniqueId", String.valueOf(next()));
			users().put(token, u);
		}
		return u;
	}

	static Map<String, String> binding(String token, String uniqueNum) {
		for (Map<String, String> b : bindings()) {
			if (b.get("token").equals(token) && b.get("uniqueNum").equals(uniqueNum)) {
				return b;
			}
		}
		return null;
	}

	static Map<String, Object> defaultSettings(String uniqueNum) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uniqueNum", uniqueNum);
		s.put("autoOpen", "08:00");
		s.put("autoShutdown", "22:00");
		s.put("autoOpenDay", new ArrayList<Object>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
		s.put("autoShutdownDay", new ArrayList<Object>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
		s.put("timeModel", "0");
		s.put("timeStyle", 0);
		s.put("bodyInduction", "0");
		s.put("respirationLamp", "22 : 00-07 : 00");
		s.put("photoPlaySpeed", "5");
		s.put("photoPlayEffect", 0);
		s.put("photoShowStyle", 0);
		s.put("photoShowSize", 0);
		s.put("startPage", 0);
		s.put("isAutoOpen", 0);
		s.put("isAutoShutdown", 0);
		s.put("isAutoTime", 1);
		s.put("isAutoReaction", 0);
		s.put("isAutoBreathe", 0);
		s.put("isInvade", 0);
		return s;
	}

	// ---------------------------------------------------------------- HTTP

	static void relay(Socket client, int inner) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), inner)) {
			InputStream in = c.getInputStream();
			String first = StandIns.readLine(in);
			if (first == null) {
				return;
			}
			int sp = first.indexOf(' ');
			if (sp > 0) {
				String target = first.substring(sp + 1);
				while (target.startsWith("//")) {
					target = target.substring(1);
				}
				first = first.substring(0, sp + 1) + target;
			}
			final OutputStream toServer = s.getOutputStream();
			toServer.write((first + "\r\n").getBytes(StandardCharsets.UTF_8));
			toServer.flush();
			StandIns.daemon("standin-api-up", () -> {
				try {
					in.transferTo(toServer);
				} catch (IOException e) {
				} finally {
					try {
						s.close();
					} catch (IOException e) {
					}
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] out;
		try {
			String uri = ex.getRequestURI().toString();
			int q = uri.indexOf('?');
			String path = q >= 0 ? uri.substring(0, q) : uri;
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestMethod().equals("GET") && path.startsWith("/apk/")) {
				String apk;
				synchronized (StandIns.root()) {
					apk = (String) StandIns.root().get("apk");
				}
				if (apk == null) {
					status = 404;
					out = new byte[0];
				} else {
					type = "application/vnd.android.package-archive";
					out = Files.readAllBytes(new File(apk).toPath());
				}
			} else {
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				String answer;
				synchronized (StandIns.root()) {
					if (contentType != null && contentType.startsWith("multipart/form-data")) {
						answer = name.equals("order.do") ? printPhoto(contentType, body) : null;
					} else {
						answer = answer(name, form(new String(body, StandardCharsets.UTF_8)));
					}
				}
				if (answer == null) {
					status = 404;
					answer = "";
				} else if (answer.startsWith("<")) {
					type = "text/html; charset=UTF-8";
				}
				out = answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			m.put(k, v);
		}
		return m;
	}

	static String ok(Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("STATE", "SUCCESS");
			o.put("DATA", JSONObject.wrap(data));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o.toString();
	}

	static String fail(String exception) {
		JSONObject o = new JSONObject();
		try {
			o.put("STATE", "FAIL");
			o.put("EXCEPTION", exception);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o.toString();
	}

	static List<Object> list(JSONArray a) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.opt(i));
		}
		return l;
	}

	/** The answer for endpoint `name` (e.g. "getInformation.do"), or null for an unknown endpoint. */
	static String answer(String name, Map<String, String> form) throws Exception {
		JSONObject k;
		if (form.containsKey("key")) {
			k = new JSONObject(form.get("key"));
		} else {
			// judgeOrder sends its fields directly, without the key wrapper
			k = new JSONObject();
			for (Map.Entry<String, String> e : form.entrySet()) {
				k.put(e.getKey(), e.getValue());
			}
		}
		String token = k.optString("token", "");
		switch (name) {
		case "getInformation.do": {
			if (token.isEmpty()) {
				return fail("用户不存在");
			}
			Map<String, String> u = user(token);
			JSONObject o = new JSONObject();
			o.put("nickName", u.get("nickName") == null ? "null" : u.get("nickName"));
			o.put("uniqueId", u.get("uniqueId"));
			return o.toString();
		}
		case "userProfile.do": {
			String nick = k.optString("name", "");
			if (token.isEmpty() || nick.isEmpty()) {
				return fail("昵称不能为空");
			}
			user(token).put("nickName", nick);
			return ok("个人信息已保存");
		}
		case "photoFrameIsBind.do":
			return frames().containsKey(k.optString("uniqueNum")) ? ok(CAN_BIND) : fail("相片宝不存在");
		case "addPhotoFrame.do": {
			String num = k.optString("uniqueNum");
			if (token.isEmpty() || !frames().containsKey(num)) {
				return fail("相片宝不存在");
			}
			user(token);
			Map<String, String> b = binding(token, num);
			if (b != null && b.get("state").equals("1")) {
				return fail("已绑定该相片宝");
			}
			if (b == null) {
				b = new HashMap<String, String>();
				b.put("id", String.valueOf(next()));
				b.put("token", token);
				b.put("uniqueNum", num);
				b.put("state", "0");
				b.put("setState", "0");
				bindings().add(b);
			}
			b.put("remarkName", k.optString("remarkName", ""));
			return ok("绑定请求已发送");
		}
		case "getPhotoFrameList.do": {
			JSONArray a = new JSONArray();
			for (Map<String, String> b : bindings()) {
				if (b.get("token").equals(token)) {
					JSONObject o = new JSONObject();
					for (String f : new String[] { "id", "uniqueNum", "remarkName", "state", "setState" }) {
						o.put(f, b.get(f));
					}
					a.put(o);
				}
			}
			return a.length() == 0 ? fail(NO_BINDING) : ok(a);
		}
		case "appUpdatePhotoFrameUnbound.do": {
			Map<String, String> b = binding(token, k.optString("uniqueNum"));
			if (b == null) {
				return fail("未绑定该相片宝");
			}
			bindings().remove(b);
			return ok("已解除绑定");
		}
		case "getPhoteFrameSet.do": {
			String num = k.optString("uniqueNum");
			if (!isBound(token, num)) {
				return fail("未绑定该相片宝");
			}
			return ok(new JSONObject(frames().get(num)));
		}
		case "appUpdateSet.do": {
			String num = k.optString("uniqueNum");
			Map<String, String> b = binding(token, num);
			if (b == null || !b.get("state").equals("1") || !b.get("setState").equals("0")) {
				return fail("不能修改该相片宝的设置");
			}
			Map<String, Object> s = frames().get(num);
			for (String f : s.keySet()) {
				if (f.equals("uniqueNum") || f.equals("isInvade") || !k.has(f)) {
					continue;
				}
				Object old = s.get(f);
				if (old instanceof List) {
					List<Object> days = new ArrayList<Object>();
					JSONArray a = k.getJSONArray(f);
					for (int i = 0; i < a.length(); i++) {
						days.add(a.getInt(i));
					}
					s.put(f, days);
				} else if (old instanceof Integer) {
					s.put(f, k.getInt(f));
				} else {
					s.put(f, k.getString(f));
				}
			}
			if (k.has("remarkName")) {
				b.put("remarkName", k.getString("remarkName"));
			}
			return ok("设置已保存");
		}
		case "updateIsInvade.do": {
			String num = k.optString("uniqueNum");
			if (!isBound(token, num)) {
				return fail("未绑定该相片宝");
			}
			frames().get(num).put("isInvade", Integer.parseInt(k.getString("state")));
			return ok("设置已保存");
		}
		case "suggest.do": {
			String text = k.optString("suggest", "");
			if (text.isEmpty()) {
				return fail("意见不能为空");
			}
			Map<String, String> s = new HashMap<String, String>();
			s.put("token", token);
			s.put("suggest", text);
			suggestions().add(s);
			return ok("感谢您的意见");
		}
		case "getVersion.do": {
			String newest = (String) StandIns.root().get("version");
			if (newest != null && StandIns.root().get("apk") != null && newer(newest, k.optString("version", "0"))) {
				JSONObject o = new JSONObject();
				o.put("address", HOST + "/apk/youyou-" + newest + ".apk");
				return ok(o);
			}
			return ok("已是最新版本");
		}
		case "stamplePublish.do": {
			JSONObject o = new JSONObject();
			List<Object> nums = list(k.optJSONArray("uniqueNums"));
			List<Object> photos = list(k.optJSONArray("photos"));
			String wrong = token.isEmpty() || photos.isEmpty() || nums.isEmpty() ? "发布内容不完整" : null;
			for (Object n : nums) {
				if (wrong == null && !isBound(token, String.valueOf(n))) {
					wrong = "未绑定该相片宝";
				}
			}
			if (wrong != null) {
				o.put("STATUS", "FAIL");
				o.put("EXCEPTION", wrong);
				return o.toString();
			}
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("stampleId", String.valueOf(next()));
			p.put("key", Long.toHexString(new Random().nextLong() & Long.MAX_VALUE));
			p.put("token", token);
			p.put("photos", photos);
			p.put("descriptions", list(k.optJSONArray("descriptions")));
			p.put("uniqueNums", nums);
			p.put("complete", Boolean.FALSE);
			posts().add(p);
			o.put("STATUS", "SUCCESS");
			o.put("stampleId", p.get("stampleId"));
			o.put("key", p.get("key"));
			return o.toString();
		}
		case "stampleStateEdit.do":
			for (Map<String, Object> p : posts()) {
				if (p.get("stampleId").equals(k.optString("stampleId")) && p.get("key").equals(k.optString("key"))
						&& p.get("token").equals(token)) {
					p.put("complete", Boolean.TRUE);
					return ok("发布完成");
				}
			}
			return fail("发布不存在");
		case "appGetMassage.do": {
			List<String> m = messages(token);
			JSONArray a = new JSONArray(m);
			m.clear();
			return ok(a);
		}
		case "getAddress.do": {
			String province = k.optString("province", "");
			String city = k.optString("city", "");
			if (province.isEmpty()) {
				return ok(new JSONArray(AREAS.keySet()));
			}
			Map<String, List<String>> cities = AREAS.get(province);
			if (cities == null) {
				return fail("没有该省份");
			}
			if (city.isEmpty()) {
				return ok(new JSONArray(cities.keySet()));
			}
			return cities.containsKey(city) ? ok(new JSONArray(cities.get(city))) : fail("没有该城市");
		}
		case "thirdBound.do":
		case "thirdUnbound.do": {
			String platform = k.optString("platform", "");
			boolean bind = name.equals("thirdBound.do");
			if (token.isEmpty() || platform.isEmpty() || bind && !k.has("userId")) {
				return fail("账号信息不完整");
			}
			Map<String, Map<String, Map<String, String>>> all = accounts();
			if (!all.containsKey(token)) {
				all.put(token, new LinkedHashMap<String, Map<String, String>>());
			}
			Map<String, Map<String, String>> mine = all.get(token);
			if (bind) {
				Map<String, String> a = new HashMap<String, String>();
				a.put("userId", k.getString("userId"));
				a.put("accessToken", k.optString("accessToken", ""));
				mine.put(platform, a);
				return ok("账号已绑定");
			}
			if (mine.remove(platform) == null) {
				return fail("未绑定该账号");
			}
			return ok("账号已解除绑定");
		}
		case "order.do":
			return order(k);
		default:
			return null;
		}
	}

	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- print orders

	static String order(JSONObject k) throws Exception {
		String method = k.optString("method");
		if (method.equals("createPrintOrder")) {
			String userId = k.optString("uniqueNum", "");
			boolean known = false;
			for (Map<String, String> u : users().values()) {
				known |= userId.equals(u.get("uniqueId"));
			}
			if (!known) {
				return fail("用户不存在");
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			String orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + next();
			o.put("orderNo", orderNo);
			o.put("uniqueNum", userId);
			o.put("photoIds", new ArrayList<Object>());
			o.put("photoNumbers", new ArrayList<Object>());
			o.put("images", new LinkedHashMap<String, String>());
			o.put("state", "created");
			o.put("paid", Boolean.FALSE);
			orders().put(orderNo, o);
			return ok(orderNo);
		}
		Map<String, Object> o = orders().get(k.optString("orderNo"));
		if (o == null) {
			return fail("订单不存在");
		}
		switch (method) {
		case "verifyOrderPhoto":
			o.put("photoIds", list(k.optJSONArray("photoIds")));
			o.put("tokens", list(k.optJSONArray("tokens")));
			o.put("photoNumbers", list(k.optJSONArray("photoNumbers")));
			return ok(new JSONArray(missing(o)));
		case "verifyOrder":
			if (!missing(o).isEmpty()) {
				return fail("照片未上传完成");
			}
			o.put("number", k.optInt("number"));
			o.put("sum", k.optInt("sum"));
			o.put("state", "verified");
			return ok(o.get("orderNo"));
		case "buildOrder":
			if (!o.get("state").equals("verified") && !o.get("state").equals("built")) {
				return fail("订单未确认");
			}
			for (String f : new String[] { "addressee", "phoneNumber", "province", "city", "area", "zipcode",
					"detailedAddress", "total", "content", "productname" }) {
				o.put(f, k.optString(f, ""));
			}
			o.put("state", "built");
			return payPage(o);
		case "judgeOrder":
			if (Boolean.TRUE.equals(o.get("paid"))) {
				JSONObject d = new JSONObject();
				d.put("wdxcOrder", o.get("orderNo"));
				d.put("tradeNo", o.get("tradeNo"));
				return ok(d);
			}
			return fail("订单未支付");
		default:
			return fail("未知操作");
		}
	}

	@SuppressWarnings("unchecked")
	static List<String> missing(Map<String, Object> o) {
		List<String> l = new ArrayList<String>();
		Map<String, String> images = (Map<String, String>) o.get("images");
		for (Object id : (List<Object>) o.get("photoIds")) {
			if (!images.containsKey(String.valueOf(id))) {
				l.add(String.valueOf(id));
			}
		}
		return l;
	}

	/** The billing service's page for an order: it shows the order unpaid; its only link closes the page. */
	static String payPage(Map<String, Object> o) {
		return "<html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
				+ "<h3>照片冲印订单 " + o.get("orderNo") + "</h3>"
				+ "<p>收件人：" + o.get("addressee") + " " + o.get("phoneNumber") + "</p>"
				+ "<p>地址：" + o.get("province") + o.get("city") + o.get("area") + o.get("detailedAddress") + "</p>"
				+ "<p>金额：" + o.get("total") + " 元</p>"
				+ "<p>状态：" + (Boolean.TRUE.equals(o.get("paid")) ? "已支付" : "未支付") + "</p>"
				+ "<p><a href=\"http://www.photo-app.example/close/" + o.get("orderNo") + "\">返回</a></p>"
				+ "</body></html>";
	}

	/** A print photo sent as multipart (part `image` the file, part `key` JSON {orderNo, imageName, length, number}). */
	@SuppressWarnings("unchecked")
	static String printPhoto(String contentType, byte[] body) throws Exception {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		JSONObject key = null;
		byte[] image = null;
		String fileName = null;
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			if (headers.contains("name=\"key\"")) {
				key = new JSONObject(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else if (headers.contains("name=\"image\"")) {
				image = content.getBytes(StandardCharsets.ISO_8859_1);
				int f = headers.indexOf("filename=\"");
				if (f >= 0) {
					fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
				}
			}
		}
		if (key == null || image == null) {
			return fail("缺少照片");
		}
		Map<String, Object> o = orders().get(key.optString("orderNo"));
		if (o == null) {
			return fail("订单不存在");
		}
		String name = key.optString("imageName", fileName);
		File file = new File(StandIns.dir("print/" + o.get("orderNo")), new File(name).getName());
		Files.write(file.toPath(), image);
		((Map<String, String>) o.get("images")).put(name, file.getPath());
		JSONObject r = new JSONObject();
		r.put("STATE", "SUCCESS");
		return r.toString();
	}
}
