/*
 * Answers the app's web-service calls from one in-memory JSON store rather than a lasting
 * database. The store is loaded from seed.json on the first start and changed in place by the
 * write methods. Changes last only until the JVM ends; stop() keeps them for the next start(port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend web service, which cannot be had: the methods under
 * /PhoneDate.asmx/ (form POSTs of baseservice.NetworkService and the multipart uploads of
 * utils.dt.Client) answered from an in-memory store loaded from seed.json beside this class, and
 * the picture server (GET /pics/..., small solid-colour PNGs, or the uploaded bytes).
 * Every answer is the envelope {ResponseStatus, ResponseMsg, ResponseData}; paging is 1-based with
 * PAGE rows a page. Runs in the test JVM (AppTestRunner) or alone: main [port].
 */
public class StandInServer {

	static final int PAGE = 6;
	static final String[] STATES = { "待支付", "待发货", "待收货", "已完成", "已关闭" };

	private static HttpServer server;
	private static JSONObject db;
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		try {
			if (db == null) {
				load();
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stand-in server on port " + port, e);
		}
	}

	/** For a test of the client's error path: the store is kept, start(port) serves it again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The rows of one store table (users, orders, listings, letters, ...) as JSON text. */
	public static String table(String name) {
		synchronized (StandInServer.class) {
			return db.optJSONArray(name).toString();
		}
	}

	/**
	 * For a test that needs a row in another state: sets field of the row of table whose key is
	 * value to the JSON text json ("null" removes it) and returns the field's old JSON text, to put
	 * back after the test.
	 */
	public static String set(String table, String key, Object value, String field, String json) {
		synchronized (StandInServer.class) {
			JSONObject row = find(table, key, value);
			Object old = row.opt(field);
			try {
				Object v = new org.json.JSONTokener(json).nextValue();
				row.put(field, v == JSONObject.NULL ? null : v);
			} catch (JSONException e) {
				throw new IllegalArgumentException(json, e);
			}
			return old instanceof String ? JSONObject.quote((String) old) : String.valueOf(old);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		start(port);
		System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
	}

	// ---------------------------------------------------------------- store

	private static void load() throws IOException, JSONException {
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		long now = System.currentTimeMillis();
		for (String t : new String[] { "activities", "listings" }) {
			for (JSONObject o : rows(t)) {
				o.put("StartTime", fmt(now + o.getLong("StartH") * 3600000L));
				o.put("EndTime", fmt(now + o.getLong("EndH") * 3600000L));
				o.remove("StartH");
				o.remove("EndH");
			}
		}
		for (JSONObject o : rows("letters")) {
			o.put("Time", fmt(now - o.getLong("MinAgo") * 60000L));
			o.remove("MinAgo");
		}
	}

	private static List<JSONObject> rows(String table) {
		JSONArray a = db.optJSONArray(table);
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	private static List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> list = rows(table);
		list.removeIf(p.negate());
		return list;
	}

	private static JSONObject find(String table, String key, Object value) {
		for (JSONObject o : rows(table)) {
			if (o.optString(key).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	private static void remove(String table, JSONObject row) {
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == row) {
				a.remove(i);
				return;
			}
		}
	}

	private static int nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : rows(table)) {
			max = Math.max(max, o.optInt(key));
		}
		return max + 1;
	}

	private static int nextPicId() {
		int max = 0;
		for (JSONObject l : rows("listings")) {
			for (JSONObject p : list(l.optJSONArray("Pics"))) {
				max = Math.max(max, p.optInt("PicId"));
			}
		}
		return Math.max(max, 600) + 1;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	private static JSONObject copy(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, src.opt(k));
		}
		return o;
	}

	private static String fmt(long ms) {
		synchronized (TIME) {
			return TIME.format(new Date(ms));
		}
	}

	private static long ms(String time) {
		try {
			synchronized (TIME) {
				return TIME.parse(time).getTime();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** "MM-dd HH:mm" of a "yyyy-MM-dd HH:mm:ss" time. */
	private static String brief(String time) {
		return time.length() >= 16 ? time.substring(5, 16) : time;
	}

	private static String ago(String time) {
		long m = Math.max(1, (System.currentTimeMillis() - ms(time)) / 60000);
		return m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.replace("￥", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double d) {
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static int page(Map<String, String> p, String key) {
		try {
			return Math.max(1, Integer.parseInt(p.get(key)));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	// ---------------------------------------------------------------- envelope

	private static String ok(Object data) throws JSONException {
		return env(0, "成功", data);
	}

	private static String fail(int status, String msg) throws JSONException {
		return env(status, msg, "");
	}

	private static String env(int status, String msg, Object data) throws JSONException {
		return new JSONObject().put("ResponseStatus", status).put("ResponseMsg", msg)
				.put("ResponseData", data == null ? JSONObject.NULL : data).toString();
	}

	/** One page of rows: past the last page status 0 with []. */
	private static String paged(List<JSONObject> all, int page) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
			a.put(all.get(i));
		}
		return ok(a);
	}

	// ---------------------------------------------------------------- http

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			if (path.startsWith("/PhoneDate.asmx/")) {
				byte[] in = ex.getRequestBody().readAllBytes();
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Map<String, String> p = new HashMap<>();
				List<byte[]> files = new ArrayList<>();
				List<String> names = new ArrayList<>();
				if (ct.startsWith("multipart/")) {
					multipart(in, ct, p, files, names);
				} else {
					for (String kv : new String(in, StandardCharsets.UTF_8).split("&")) {
						int i = kv.indexOf('=');
						if (i > 0) {
							p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
						}
					}
				}
				String method = path.substring("/PhoneDate.asmx/".length());
				String json;
				synchronized (StandInServer.class) {
					json = call(method, p, files, names);
				}
				body = json == null ? null : ascii(json).getBytes(StandardCharsets.US_ASCII);
				if (body == null) {
					code = 404;
					body = ("unknown method " + method).getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				}
			} else if (path.startsWith("/pics/")) {
				synchronized (StandInServer.class) {
					body = uploads.get(path);
				}
				if (body == null) {
					// A picture path that nothing was uploaded under still gets an image rather
					// than a 404: a 48x48 solid PNG whose colour comes from the path's hash, so
					// the same path always gets the same colour.
					body = png(48, 48, 0x404040 | (path.hashCode() & 0xbfbfbf));
				}
				type = path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "image/png";
			} else if (path.equals("/ProductContent.aspx")) {
				// ShopWebViewActivity: a product's image-text page (?id=ListId), FmoContent and its pictures
				String q = String.valueOf(ex.getRequestURI().getQuery());
				JSONObject pr;
				synchronized (StandInServer.class) {
					pr = product(q.startsWith("id=") ? q.substring(3) : "");
				}
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
				if (pr != null) {
					html.append(pr.optString("FmoContent"));
					for (int i = 0; i < pr.optJSONArray("Pics").length(); i++) {
						html.append("<img src=\"/").append(pr.optJSONArray("Pics").optString(i)).append("\" width=\"100%\"/>");
					}
				} else {
					code = 404;
				}
				body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				code = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** JSON with every non-ASCII character as \\uXXXX, so any reader's charset gets it right. */
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 0x80) {
				b.append(c);
			} else {
				b.append(String.format("\\u%04x", (int) c));
			}
		}
		return b.toString();
	}

	/** Splits a multipart body: text parts into p, file parts' bytes and file names into files/names. */
	private static void multipart(byte[] in, String ct, Map<String, String> p, List<byte[]> files,
			List<String> names) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(in, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			int next = indexOf(in, mark, start);
			if (next < 0) {
				break;
			}
			int head = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head > 0 && head < next) {
				String headers = new String(in, start, head - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(in, head + 4, next - 2);
				String name = attr(headers, "name");
				String file = attr(headers, "filename");
				if (file != null) {
					files.add(data);
					names.add(file);
				} else if (name != null) {
					p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** Keeps uploaded file bytes under /pics/ and returns the relative path handed out. */
	private static String keep(byte[] data, String fileName, String stem) {
		String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".png";
		String rel = "pics/" + stem + ext;
		uploads.put("/" + rel, data);
		return rel;
	}

	// ---------------------------------------------------------------- shapes

	private static JSONObject user(Object id) {
		return find("users", "UId", id);
	}

	private static String name(Object uid) {
		JSONObject u = user(uid);
		return u == null ? "" : u.optString("UName");
	}

	private static Object head(Object uid) {
		JSONObject u = user(uid);
		return u == null ? "" : u.opt("HeadStr");
	}

	private static int fans(Object sellerId) {
		return where("follows", f -> f.optString("SellerId").equals(String.valueOf(sellerId))).size();
	}

	private static String countryPic(String id) {
		JSONObject c = find("countries", "CountryId", id);
		return c == null ? "" : c.optString("CountryPic");
	}

	private static JSONObject product(String id) {
		return find("products", "Id", id);
	}

	private static String pic(JSONObject product) {
		JSONArray a = product.optJSONArray("Pics");
		return a == null || a.length() == 0 ? "" : a.optString(0);
	}

	private static JSONObject productRow(JSONObject p) throws JSONException {
		JSONObject o = copy(p, "Id", "FName", "FPrice", "FMartPrice", "From");
		o.put("FPic", pic(p));
		o.put("CountryPic", countryPic(p.optString("CountryId")));
		o.put("FShopName", user(p.optString("FMemId")).optString("FShopName"));
		return o;
	}

	private static String products(List<JSONObject> list, String sort, int page) throws JSONException {
		Comparator<JSONObject> c = null;
		if (sort.startsWith("2")) {
			c = Comparator.comparingDouble(p -> p.optDouble("Sales"));
		} else if (sort.startsWith("3")) {
			c = Comparator.comparingDouble(p -> num(p.optString("FPrice")));
		}
		if (c != null) {
			list.sort(sort.endsWith("1") ? c.reversed() : c);
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : list) {
			out.add(productRow(p));
		}
		return paged(out, page);
	}

	private static String activityState(JSONObject a) {
		long now = System.currentTimeMillis();
		return now < ms(a.optString("StartTime")) ? "will" : now < ms(a.optString("EndTime")) ? "doing" : "end";
	}

	private static List<JSONObject> activities(String state, Object sellerId) {
		return where("activities", a -> activityState(a).equals(state)
				&& (sellerId == null || a.optString("SellerId").equals(String.valueOf(sellerId))));
	}

	private static List<JSONObject> listings(Object activityId) {
		return where("listings", l -> l.optString("ActivityId").equals(String.valueOf(activityId)));
	}

	private static JSONObject activityRow(JSONObject a) throws JSONException {
		JSONObject u = user(a.optString("SellerId"));
		JSONObject o = copy(a, "AId", "SellerId", "Title", "ActivityPic", "Explanation", "WhereToBuy");
		o.put("HeadStr", u.opt("HeadStr"));
		o.put("FLoginName", u.optString("UName"));
		o.put("FansNum", fans(a.optString("SellerId")));
		o.put("CountryPic", countryPic(a.optString("CountryId")));
		String start = brief(a.optString("StartTime"));
		o.put("Time", activityState(a).equals("will") ? "开始时间 " + start
				: start + " 至 " + brief(a.optString("EndTime")));
		List<JSONObject> ls = listings(a.optString("AId"));
		o.put("ANum", ls.size());
		JSONArray pd = new JSONArray();
		for (int i = 0; i < Math.min(3, ls.size()); i++) {
			pd.put(new JSONObject().put("PPic", firstPic(ls.get(i))).put("EstimateRef", ls.get(i).optString("EstimateRef")));
		}
		o.put("ProductsDate", ls.isEmpty() ? JSONObject.NULL : pd);
		return o;
	}

	private static String firstPic(JSONObject listing) {
		JSONArray a = listing.optJSONArray("Pics");
		return a == null || a.length() == 0 ? "" : a.optJSONObject(0).optString("FPic");
	}

	private static List<JSONObject> letters(Predicate<JSONObject> p) {
		List<JSONObject> l = where("letters", p);
		l.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("ReplyId")).reversed());
		return l;
	}

	/** A listing as SaoHuoProductEntity: seller, where to buy, pictures, and the latest 3 comments, newest first. */
	private static JSONObject listingRow(JSONObject l) throws JSONException {
		JSONObject u = user(l.optString("MemId"));
		JSONObject a = find("activities", "AId", l.optString("ActivityId"));
		JSONObject o = copy(l, "PhoneListingId", "ListingTitle", "StartTime", "EndTime", "Stock", "EstimateRef", "Explanation");
		o.put("SellerId", l.optString("MemId"));
		o.put("FLoginName", u.optString("UName"));
		o.put("HeadStr", u.opt("HeadStr"));
		o.put("WhereToBuy", a == null ? "" : a.optString("WhereToBuy"));
		o.put("FPiclist", l.optJSONArray("Pics"));
		List<JSONObject> ls = letters(x -> x.optString("PhoneListingId").equals(l.optString("PhoneListingId")));
		JSONArray reply = new JSONArray();
		for (int i = 0; i < Math.min(3, ls.size()); i++) {
			reply.put(new JSONObject().put("content", name(ls.get(i).optString("FromUserId")) + "  :  " + ls.get(i).optString("Content")));
		}
		o.put("Reply", reply);
		o.put("remain", Math.max(0, ls.size() - 3));
		return o;
	}

	/** A letter as MessageReplayEntity, seen by its recipient (tab 1) or its sender (tab 2). */
	private static JSONObject letterRow(JSONObject x, boolean toMe) throws JSONException {
		JSONObject l = find("listings", "PhoneListingId", x.optString("PhoneListingId"));
		JSONObject parent = find("letters", "ReplyId", x.optString("ParentId"));
		String other = toMe ? x.optString("FromUserId") : x.optString("ToUserId");
		JSONObject o = new JSONObject();
		o.put("ReplyId", x.optString("ReplyId"));
		o.put("FromUserId", x.optString("FromUserId"));
		o.put("ToUserId", x.optString("ToUserId"));
		o.put("SellerId", other);
		o.put("ToUserName", name(other));
		o.put("HeadStr", head(other));
		o.put("ToMeReplyTime", ago(x.optString("Time")));
		o.put("MyLetterTime", ago(x.optString("Time")));
		o.put("ToOtherLetterTime", parent == null ? "" : ago(parent.optString("Time")));
		o.put("ToMeReplyContent", x.optString("Content"));
		o.put("MyContent", toMe ? (parent == null ? "" : parent.optString("Content")) : x.optString("Content"));
		o.put("ToOtherContent", parent == null ? "" : parent.optString("Content"));
		o.put("PhoneListingId", x.optString("PhoneListingId"));
		if (l != null) {
			o.put("Pic", firstPic(l));
			for (String k : new String[] { "ListingTitle", "Stock", "EstimateRef", "StartTime", "Explanation" }) {
				o.put(k, l.optString(k));
			}
		}
		return o;
	}

	private static JSONObject address(Object id, Object uid) {
		JSONObject a = find("addresses", "AddressId", id);
		return a != null && a.optString("UId").equals(String.valueOf(uid)) ? a : null;
	}

	private static JSONObject addressRow(JSONObject a) throws JSONException {
		return copy(a, "AddressId", "UserDefault", "Name", "Telephone", "FullAddress");
	}

	private static JSONObject orderRow(JSONObject o) throws JSONException {
		JSONObject r = new JSONObject(o.toString());
		r.remove("Items");
		double sum = 0;
		int n = 0;
		for (JSONObject it : list(o.optJSONArray("Items"))) {
			sum += num(it.optString("Price")) * it.optInt("Num");
			n += it.optInt("Num");
		}
		r.put("OId", o.optString("OId"));
		r.put("StateInt", o.optString("StateInt"));
		r.put("State", STATES[o.optInt("StateInt")]);
		r.put("Num", n);
		r.put("ResultPrice", money(sum + num(o.optString("FFreight"))));
		r.put("OrderItemsList", o.optJSONArray("Items"));
		return r;
	}

	private static String orderInfo(List<JSONObject> orders) throws JSONException {
		double total = 0;
		StringBuilder no = new StringBuilder();
		for (JSONObject o : orders) {
			total += num(orderRow(o).optString("ResultPrice"));
			no.append(no.length() > 0 ? "," : "").append(o.optString("OrderID"));
		}
		// The payment string carries fixed partner, seller and notify values, and its sign is the
		// literal word stub rather than the RSA signature that its sign_type names.
		return "partner=\"2088000000000000\"&seller=\"pay@shop.example\"&out_trade_no=\"" + no
				+ "\"&subject=\"" + orders.get(0).optString("ShopName") + "\"&body=\"订单" + no
				+ "\"&total_fee=\"" + money(total) + "\"&notify_url=\"http://api.shop.example/notify\"&sign=\"stub\"&sign_type=\"RSA\"";
	}

	/** Goods and freight of one shop's mall items [{ListId, Num, Aid|AttributeId}]: {goods, freight}. */
	private static double[] mallAmount(String shopId, List<JSONObject> items) {
		double goods = 0, freight = 0, mergeFirst = 0, mergeFirstMany = 0;
		for (JSONObject it : items) {
			JSONObject p = product(it.optString("ListId"));
			int n = it.optInt("Num");
			goods += price(p, it.has("Aid") ? it.optString("Aid") : it.optString("AttributeId")) * n;
			if (p.optString("FfreightState").equals("2")) {
				double only = num(p.optString("FfreightOnly")), many = num(p.optString("FfreightMany"));
				if (p.optString("IfMerge").equals("0.0")) {
					freight += many * n;
					if (only > mergeFirst) {
						mergeFirst = only;
						mergeFirstMany = many;
					}
				} else {
					freight += only + many * (n - 1);
				}
			}
		}
		freight += mergeFirst - mergeFirstMany;
		double free = num(user(shopId).optString("FreeFeeAmount"));
		return new double[] { goods, free > 0 && goods >= free ? 0 : freight };
	}

	/** The SKU's price (AttributeSelectJson Id), else the product's. */
	private static double price(JSONObject p, String skuId) {
		for (JSONObject s : list(p.optJSONArray("AttributeSelectJson"))) {
			if (s.optString("Id").equals(skuId)) {
				return num(s.optString("Price"));
			}
		}
		return num(p.optString("FPrice"));
	}

	// ---------------------------------------------------------------- methods

	private static String call(String m, Map<String, String> p, List<byte[]> files, List<String> names) throws JSONException {
		JSONArray a = new JSONArray();
		switch (m) {
		// A. mall catalogue
		case "GetMallTop":
			for (JSONObject pr : where("products", x -> !x.optString("Banner").isEmpty())) {
				a.put(new JSONObject().put("ListId", pr.optString("Id")).put("Pic", pr.optString("Banner")));
			}
			return ok(a);
		case "GetRecommendedPI_Listing":
			for (JSONObject pr : where("products", x -> x.optBoolean("Recommended"))) {
				a.put(copy(pr, "Id", "RalnolinPrice", "OriginalPrice", "FName").put("FPic", pic(pr)));
			}
			return ok(a);
		case "GetRecommendedPI_ListingOver_PageList":
			return products(rows("products"), "1", page(p, "PageNums"));
		case "GetDefaultLm":
			for (JSONObject l : where("lms", x -> x.optInt("IsDefault") == 1)) {
				a.put(new JSONObject().put("xFName", l.optString("Name")).put("FImgUrl", l.optString("FImgUrl")).put("Id", l.optString("Id")));
			}
			return ok(a);
		case "GetLmList":
			for (JSONObject top : where("lms", x -> x.optString("ParentId").equals("0"))) {
				JSONArray kids = new JSONArray();
				for (JSONObject l : where("lms", x -> x.optString("ParentId").equals(top.optString("Id")))) {
					kids.put(new JSONObject().put("xFName", l.optString("Name")).put("FImgUrl", l.optString("FImgUrl")).put("Id", l.optString("Id")));
				}
				a.put(new JSONObject().put("FName", top.optString("Name")).put("Id", top.optString("Id")).put("ParentList", kids));
			}
			return ok(a);
		case "GetPruductMallList_LM": {
			String lm = p.getOrDefault("LmId", "");
			return products(where("products", x -> x.optString("LmId").equals(lm)
					|| find("lms", "Id", x.optString("LmId")).optString("ParentId").equals(lm)),
					p.getOrDefault("SortState", "1"), page(p, "PageNum"));
		}
		case "GetPruductMallListSeach": {
			String q = p.getOrDefault("Seach", "").trim();
			return products(where("products", x -> x.optString("FName").contains(q) || x.optString("BrandName").contains(q)),
					p.getOrDefault("SortState", "1"), page(p, "PageNum"));
		}
		case "GetMallProduct": {
			JSONObject pr = product(p.get("listId"));
			if (pr == null) {
				return fail(1, "商品不存在");
			}
			JSONObject o = new JSONObject(pr.toString());
			JSONArray pics = new JSONArray();
			for (int i = 0; i < pr.optJSONArray("Pics").length(); i++) {
				pics.put(new JSONObject().put("FPic", pr.optJSONArray("Pics").optString(i)));
			}
			o.put("Pic", pics);
			o.put("FPrice", "￥" + pr.optString("FPrice"));
			o.put("FPic", pic(pr));
			o.put("ListId", pr.optString("Id"));
			JSONObject seller = user(pr.optString("FMemId"));
			o.put("FShopName", seller.optString("FShopName"));
			o.put("FreeFeeAmount", seller.optString("FreeFeeAmount", "0.00"));
			o.put("CountryPic", countryPic(pr.optString("CountryId")));
			if (!pr.has("AttributeSelectJson")) {
				o.put("AttributeSelectJson", JSONObject.NULL);
			}
			return ok(o);
		}
		// B. daily buys and likes
		case "GetDailyBuyList": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject d : rows("dailies")) {
				l.add(dailyRow(d));
			}
			return paged(l, page(p, "PageNums"));
		}
		case "GetDailyBuy": {
			JSONObject d = find("dailies", "Id", p.get("Id"));
			return d == null ? fail(1, "商品不存在") : ok(dailyRow(d));
		}
		case "Addzan": {
			String uid = p.getOrDefault("UserId", "0"), id = p.get("DailyId");
			if (user(uid) == null || uid.equals("0")) {
				return fail(1, "请先登录");
			}
			if (find("dailies", "Id", id) == null) {
				return fail(1, "商品不存在");
			}
			if (!where("likes", x -> x.optString("DailyId").equals(id) && x.optString("UserId").equals(uid)).isEmpty()) {
				return fail(1, "您已经赞过了");
			}
			db.getJSONArray("likes").put(new JSONObject().put("DailyId", id).put("UserId", uid));
			return env(0, "点赞成功", zan(id));
		}
		// C. ended group-buys
		case "GetRalnoLinProductsOver":
			for (JSONObject g : rows("groupbuys")) {
				JSONObject o = new JSONObject(g.toString());
				o.remove("Pics");
				a.put(o.put("Pic", g.optJSONArray("Pics").optString(0)));
			}
			return ok(a);
		case "GetRalnoLinProduct_Old": {
			JSONObject g = find("groupbuys", "ralnolinId", p.get("ralnolinId"));
			if (g == null) {
				return fail(1, "活动不存在");
			}
			JSONObject o = new JSONObject(g.toString());
			o.remove("Pics");
			for (int i = 0; i < g.optJSONArray("Pics").length(); i++) {
				a.put(new JSONObject().put("FPic", g.optJSONArray("Pics").optString(i)));
			}
			return ok(o.put("Pic", a));
		}
		// D. sessions and their listings
		case "GetActivityDoingNew":
		case "GetActivityWillDoing":
			for (JSONObject ac : activities(m.equals("GetActivityDoingNew") ? "doing" : "will", null)) {
				a.put(activityRow(ac));
			}
			return ok(a);
		case "GetActivityPhoneListing": {
			JSONObject ac = find("activities", "AId", p.get("ActivityId"));
			if (ac == null) {
				return fail(1, "活动不存在");
			}
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : listings(ac.optString("AId"))) {
				l.add(listingRow(x));
			}
			JSONObject o = new JSONObject(paged(l, page(p, "PageNums")));
			return o.put("RunTime", Math.max(0, ms(ac.optString("EndTime")) - System.currentTimeMillis())).toString();
		}
		case "GetPhonelistMsg": {
			JSONObject l = find("listings", "PhoneListingId", p.get("PhoneListingId"));
			return l == null ? fail(1, "商品不存在") : ok(listingRow(l));
		}
		case "BuyerIndex": {
			JSONObject u = user(p.get("sellerId"));
			if (u == null || u.optInt("IsBuyer") == 0) {
				return fail(1, "买手不存在");
			}
			String sid = u.optString("UId");
			List<JSONObject> doing = activities("doing", sid);
			JSONObject o = new JSONObject().put("PhoneHomePic", u.optString("PhoneHomePic")).put("FLoginName", u.optString("UName"))
					.put("Headstr", u.opt("HeadStr")).put("FansNum", fans(sid))
					.put("PhoneActivityNum", where("activities", x -> x.optString("SellerId").equals(sid)).size())
					.put("PhoneListingNum", where("listings", x -> x.optString("MemId").equals(sid)).size())
					.put("ActivityId", doing.isEmpty() ? "0" : doing.get(0).optString("AId"));
			return ok(o);
		}
		case "WillWorkPhoneActity":
		case "WorkendPhoneActity":
			for (JSONObject ac : activities(m.startsWith("Will") ? "will" : "end", p.get("sellerId"))) {
				a.put(new JSONObject().put("Id", ac.optString("AId")).put("ActivityTitle", ac.optString("Title"))
						.put("WhereToBuy", ac.optString("WhereToBuy")));
			}
			return ok(a);
		// E. seller publishing
		case "GetPI_ListContiry":
			for (JSONObject c : rows("countries")) {
				a.put(copy(c, "CountryId", "CountryName"));
			}
			return ok(a);
		case "GetActivityListCanSubmit":
			for (JSONObject ac : where("activities", x -> x.optString("SellerId").equals(p.get("UserId")) && !activityState(x).equals("end"))) {
				a.put(new JSONObject().put("ActityId", ac.optString("AId")).put("ActityName", ac.optString("Title")));
			}
			return ok(a);
		case "PhonePI_ListEidtList": {
			String type = p.getOrDefault("Type", "0");
			long now = System.currentTimeMillis();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : where("listings", x -> x.optString("MemId").equals(p.get("MemId")))) {
				boolean onSale = ms(x.optString("EndTime")) > now;
				if (type.equals("0") || type.equals("1") == onSale) {
					l.add(0, copy(x, "ListingTitle", "EstimateRef", "PhoneListingId", "StartTime", "Stock").put("FPic", firstPic(x)));
				}
			}
			return paged(l, page(p, "PageNums"));
		}
		case "GetOnePhonePI_ListEidt": {
			JSONObject l = find("listings", "PhoneListingId", p.get("Pid"));
			if (l == null) {
				return fail(1, "商品不存在");
			}
			JSONObject o = listingRow(l);
			JSONObject ac = find("activities", "AId", l.optString("ActivityId"));
			o.put("ActityId", l.optString("ActivityId")).put("ActityName", ac == null ? "" : ac.optString("Title"));
			o.put("CountryId", l.optString("CountryId"));
			JSONObject c = find("countries", "CountryId", l.optString("CountryId"));
			o.put("Country", c == null ? "" : c.optString("CountryName"));
			o.put("TariffType", l.optString("TariffType"));
			return ok(o);
		}
		case "PhonePI_ListDel": {
			JSONObject l = find("listings", "PhoneListingId", p.get("Pid"));
			if (l == null || !l.optString("MemId").equals(p.get("MemId"))) {
				return fail(1, "删除失败");
			}
			remove("listings", l);
			return env(0, "删除成功", "");
		}
		case "SubmitPhonePI_List":
		case "SubmitPhonePI_ListEidt": {
			JSONObject j = new JSONObject(p.getOrDefault("json", "{}"));
			boolean add = m.equals("SubmitPhonePI_List");
			JSONObject l = add ? new JSONObject() : find("listings", "PhoneListingId", j.optString("PI_Id"));
			if (l == null) {
				return fail(1, "商品不存在");
			}
			String owner = add ? j.optString("MemId") : l.optString("MemId");
			JSONObject ac = find("activities", "AId", j.optString("ActivityId"));
			if (ac == null || !ac.optString("SellerId").equals(owner)) {
				return fail(1, "活动不存在");
			}
			if (add) {
				l.put("PhoneListingId", nextId("listings", "PhoneListingId")).put("MemId", Integer.parseInt(owner)).put("Pics", new JSONArray());
			}
			l.put("ActivityId", ac.optInt("AId"));
			for (String k : new String[] { "ListingTitle", "EstimateRef", "Explanation", "CountryId", "Stock", "StartTime", "EndTime" }) {
				l.put(k, j.optString(k));
			}
			l.put("TariffType", j.optString("tariffs", "0"));
			List<String> del = Arrays.asList(j.optString("DelPicId").split(","));
			JSONArray pics = new JSONArray();
			for (JSONObject pc : list(l.optJSONArray("Pics"))) {
				if (!del.contains(pc.optString("PicId"))) {
					pics.put(pc);
				}
			}
			for (int i = 0; i < files.size(); i++) {
				int id = nextPicId() + i;
				pics.put(new JSONObject().put("PicId", id).put("FPic", keep(files.get(i), names.get(i), "u" + id)));
			}
			l.put("Pics", pics);
			if (add) {
				db.getJSONArray("listings").put(l);
			}
			return env(0, add ? "发布成功" : "修改成功", l.optInt("PhoneListingId"));
		}
		case "SubmitPhoneActivity": {
			JSONObject j = new JSONObject(p.getOrDefault("json", "{}"));
			JSONObject u = user(j.optString("MemId"));
			if (u == null || u.optInt("UId") == 0) {
				return fail(1, "请先登录");
			}
			int id = nextId("activities", "AId");
			JSONObject ac = new JSONObject().put("AId", id).put("SellerId", u.optInt("UId"));
			for (String k : new String[] { "Explanation", "WhereToBuy", "CountryId", "StartTime", "EndTime" }) {
				ac.put(k, j.optString(k));
			}
			ac.put("Title", j.optString("ActivityTitle"));
			ac.put("ActivityPic", files.isEmpty() ? "" : keep(files.get(0), names.get(0), "a" + id));
			db.getJSONArray("activities").put(ac);
			return env(0, "活动创建成功", id);
		}
		// F. comments
		case "PostSendLetter": {
			String from = p.getOrDefault("FromUserId", "0");
			if (from.equals("0") || user(from) == null) {
				return fail(1, "请先登录");
			}
			if (find("listings", "PhoneListingId", p.get("PhoneListingId")) == null) {
				return fail(1, "商品不存在");
			}
			if (p.getOrDefault("ReplyContent", "").trim().isEmpty()) {
				return fail(1, "请输入评论内容");
			}
			db.getJSONArray("letters").put(new JSONObject().put("ReplyId", nextId("letters", "ReplyId"))
					.put("PhoneListingId", Integer.parseInt(p.get("PhoneListingId"))).put("FromUserId", Integer.parseInt(from))
					.put("ToUserId", Integer.parseInt(p.getOrDefault("ToUserId", "0"))).put("ParentId", Integer.parseInt(p.getOrDefault("ReplyId", "0")))
					.put("Content", p.get("ReplyContent")).put("Time", fmt(System.currentTimeMillis())));
			return env(0, "评论成功", a);
		}
		case "GetReplyletterList": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : letters(x -> x.optString("PhoneListingId").equals(p.get("PhoneListingId")))) {
				l.add(new JSONObject().put("FromUserLoginName", name(x.optString("FromUserId"))).put("ToUserName", name(x.optString("ToUserId")))
						.put("ReplyId", x.optString("ParentId")).put("ReplyDateTime", ago(x.optString("Time")))
						.put("ReplyContent", x.optString("Content")).put("HeadStr", head(x.optString("FromUserId"))));
			}
			return paged(l, page(p, "PageNums"));
		}
		case "GetReplyMyLetterListing":
		case "GetIReplyOtherLetterListing": {
			boolean toMe = m.equals("GetReplyMyLetterListing");
			String me = toMe ? p.get("ToUserId") : p.get("FromUserId");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : letters(x -> x.optString(toMe ? "ToUserId" : "FromUserId").equals(me)
					&& !x.optString("FromUserId").equals(x.optString("ToUserId")))) {
				l.add(letterRow(x, toMe));
			}
			return paged(l, page(p, "pageNums"));
		}
		// G. follows
		case "DoFance": {
			String uid = p.getOrDefault("UserId", "0"), sid = p.get("BuyerId");
			if (uid.equals("0") || user(uid) == null) {
				return fail(2, "请先登录");
			}
			JSONObject s = user(sid);
			if (s == null || s.optInt("IsBuyer") == 0) {
				return fail(2, "买手不存在");
			}
			List<JSONObject> f = where("follows", x -> x.optString("UserId").equals(uid) && x.optString("SellerId").equals(sid));
			if (!f.isEmpty()) {
				remove("follows", f.get(0));
				return env(1, "已取消关注", "");
			}
			db.getJSONArray("follows").put(new JSONObject().put("UserId", Integer.parseInt(uid)).put("SellerId", s.optInt("UId")));
			return env(0, "关注成功", "");
		}
		case "FocusBuyer":
			for (JSONObject f : where("follows", x -> x.optString("UserId").equals(p.get("UserId")))) {
				String sid = f.optString("SellerId");
				JSONObject s = user(sid);
				a.put(new JSONObject().put("SellerId", sid).put("FShopName", s.optString("FShopName")).put("Headstr", s.opt("HeadStr"))
						.put("FanNum", fans(sid)).put("ActivityNum", where("activities", x -> x.optString("SellerId").equals(sid)).size())
						.put("PhoneListNum", where("listings", x -> x.optString("MemId").equals(sid)).size()));
			}
			return ok(a);
		// H. addresses
		case "GetAddressListing": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : where("addresses", x -> x.optString("UId").equals(p.get("UId")))) {
				l.add(addressRow(x));
			}
			if (l.isEmpty()) {
				return fail(1, "暂无收货地址");
			}
			l.sort(Comparator.comparingInt((JSONObject x) -> -x.optInt("UserDefault")));
			return paged(l, page(p, "pageNums"));
		}
		case "GetUserAddress": {
			List<JSONObject> l = where("addresses", x -> x.optString("UId").equals(p.get("UId")) && x.optInt("UserDefault") == 1);
			return l.isEmpty() ? fail(1, "请选择收货地址") : ok(addressRow(l.get(0)));
		}
		case "AddAddress": {
			String uid = p.getOrDefault("UserId", "0");
			if (uid.equals("0") || user(uid) == null) {
				return fail(1, "请先登录");
			}
			boolean first = where("addresses", x -> x.optString("UId").equals(uid)).isEmpty();
			JSONObject ad = new JSONObject().put("AddressId", nextId("addresses", "AddressId")).put("UId", Integer.parseInt(uid))
					.put("Name", p.getOrDefault("Name", "")).put("Telephone", p.getOrDefault("Telephone", ""))
					.put("FullAddress", p.getOrDefault("FullAddress", "")).put("UserDefault", first ? 1 : 0);
			db.getJSONArray("addresses").put(ad);
			return env(0, "添加成功", addressRow(ad));
		}
		case "DelAddress": {
			JSONObject ad = address(p.get("AddressId"), p.get("UId"));
			if (ad == null) {
				return fail(1, "删除失败");
			}
			remove("addresses", ad);
			return env(0, "删除成功", "");
		}
		case "EidtDefaultAddress": {
			JSONObject ad = address(p.get("AddressId"), p.get("UId"));
			if (ad == null) {
				return fail(1, "设置失败");
			}
			for (JSONObject x : where("addresses", x -> x.optString("UId").equals(p.get("UId")))) {
				x.put("UserDefault", x == ad ? 1 : 0);
			}
			return env(0, "设置成功", "");
		}
		// I. cart, orders, payment
		case "GetShopCart":
			for (JSONObject c : where("carts", x -> x.optString("userId").equals(p.get("UserId")))) {
				a.put(c);
			}
			return ok(a);
		case "GetOrderFreightPrice": {
			JSONArray shops = new JSONArray(p.getOrDefault("jsons", "[]"));
			double total = 0;
			for (JSONObject s : list(shops)) {
				List<JSONObject> items = list(s.optJSONArray("OrderItemsList"));
				for (JSONObject it : items) {
					if (product(it.optString("ListId")) == null) {
						return fail(1, "商品不存在");
					}
				}
				String shop = s.optString("ShopId");
				if (user(shop) == null) {
					return fail(1, "店铺不存在");
				}
				double[] amount = mallAmount(shop, items);
				total += amount[0] + amount[1];
				a.put(new JSONObject().put("ShopId", shop).put("OrderAmount", money(amount[0] + amount[1]))
						.put("FieghtAmout", amount[1] == 0 ? "0" : money(amount[1])));
			}
			return new JSONObject(ok(a)).put("OrderAmout", money(total)).toString();
		}
		case "PlaceOrderMall":
			return placeOrder(new JSONObject(p.getOrDefault("jsons", "{}")));
		case "GetRalnolinOrderList": {
			String state = p.getOrDefault("State", "-1");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : where("orders", x -> x.optString("BuyerId").equals(p.get("UId"))
					&& (state.equals("-1") || x.optString("StateInt").equals(state)))) {
				l.add(0, orderRow(o));
			}
			return l.isEmpty() && page(p, "PageNums") == 1 ? fail(1, "暂无订单") : paged(l, page(p, "PageNums"));
		}
		case "GetRalnolinOrderListDetail": {
			JSONObject o = find("orders", "OId", p.get("Oid"));
			return o == null ? fail(1, "订单不存在") : ok(orderRow(o));
		}
		case "GetGoods": {
			JSONObject o = find("orders", "OId", p.get("OrderId"));
			if (o == null || o.optInt("StateInt") != 2) {
				return fail(1, "确认失败");
			}
			o.put("StateInt", 3);
			return env(0, "确认收货成功", "");
		}
		case "PostPayOrderFun": {
			JSONObject o = find("orders", "OId", p.get("OrderId"));
			if (o == null || o.optInt("StateInt") != 0) {
				return fail(1, "订单不是待支付状态");
			}
			return ok(new JSONObject().put("OrderInfo", orderInfo(Arrays.asList(o))));
		}
		// J. misc and account
		case "GetIntroduction":
			return ok(db.optString("intro"));
		case "UserLogin": {
			for (JSONObject u : rows("users")) {
				if (u.optString("UName").equals(p.get("UserName")) && u.optString("Password").equals(p.get("PassWord"))) {
					return env(0, "登录成功", copy(u, "UId", "UName", "HeadStr", "IsBuyer"));
				}
			}
			return fail(1, "用户名或密码错误");
		}
		case "EidtPassWordStart": {
			String phone = p.getOrDefault("email", "");
			if (find("users", "Phone", phone) == null) {
				return fail(1, "该手机号未注册");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			JSONObject c = find("codes", "Phone", phone);
			if (c == null) {
				db.getJSONArray("codes").put(c = new JSONObject().put("Phone", phone));
			}
			c.put("Code", code);
			return env(0, "验证码已发送", code);
		}
		case "EidtPassWordEnd": {
			String phone = p.getOrDefault("Phone", "");
			JSONObject u = find("users", "Phone", phone), c = find("codes", "Phone", phone);
			if (u == null || c == null) {
				return fail(1, "请先获取验证码");
			}
			if (p.getOrDefault("PassWord", "").isEmpty()) {
				return fail(1, "请输入新密码");
			}
			u.put("Password", p.get("PassWord"));
			remove("codes", c);
			return env(0, "密码修改成功", "");
		}
		default:
			return null;
		}
	}

	private static JSONObject dailyRow(JSONObject d) throws JSONException {
		return new JSONObject(d.toString()).put("ZanNum", zan(d.optString("Id")));
	}

	private static String zan(String dailyId) {
		return String.valueOf(where("likes", x -> x.optString("DailyId").equals(dailyId)).size());
	}

	/**
	 * PlaceOrderMall: one order per OrderList entry, priced here from OrderType ("2" mall product
	 * and SKU, "6" daily buy, "7" session listing); freight only for mall products.
	 */
	private static String placeOrder(JSONObject j) throws JSONException {
		String type = j.optString("OrderType"), buyer = j.optString("BuyerId");
		if (buyer.equals("0") || user(buyer) == null) {
			return fail(1, "请先登录");
		}
		List<JSONObject> made = new ArrayList<>();
		for (JSONObject entry : list(j.optJSONArray("OrderList"))) {
			JSONObject ad = address(entry.optString("AddressId"), buyer);
			if (ad == null) {
				return fail(1, "请选择收货地址");
			}
			String shop = null;
			JSONArray items = new JSONArray();
			List<JSONObject> in = list(entry.optJSONArray("OrderItems"));
			for (JSONObject it : in) {
				String id = it.optString("ListId"), seller, title, pic, price;
				if (type.equals("6")) {
					JSONObject d = find("dailies", "Id", id);
					if (d == null) {
						return fail(1, "商品不存在");
					}
					seller = d.optString("ShopId");
					title = d.optString("DBB_Title");
					pic = d.optString("FPic");
					price = d.optString("DBB_GetPrice");
				} else if (type.equals("7")) {
					JSONObject l = find("listings", "PhoneListingId", id);
					if (l == null) {
						return fail(1, "商品不存在");
					}
					seller = l.optString("MemId");
					title = l.optString("ListingTitle");
					pic = firstPic(l);
					price = l.optString("EstimateRef");
				} else {
					JSONObject pr = product(id);
					if (pr == null) {
						return fail(1, "商品不存在");
					}
					seller = pr.optString("FMemId");
					title = pr.optString("FName");
					pic = pic(pr);
					price = money(price(pr, it.optString("AttributeId")));
				}
				shop = seller;
				items.put(new JSONObject().put("ListName", title).put("ListId", id).put("AttributeId", it.optString("AttributeId", "0"))
						.put("ProName", it.optString("AttributeStr")).put("Num", it.optString("Num")).put("Price", price).put("Pic", pic));
			}
			if (shop == null) {
				return fail(1, "请选择商品");
			}
			double freight = type.equals("2") ? mallAmount(shop, in)[1] : 0;
			int oid = nextId("orders", "OId");
			JSONObject o = new JSONObject().put("OId", oid)
					.put("OrderID", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", oid))
					.put("BuyerId", Integer.parseInt(buyer)).put("ShopId", Integer.parseInt(shop))
					.put("ShopName", user(shop).optString("FShopName")).put("OrderType", type).put("StateInt", 0)
					.put("AddDate", fmt(System.currentTimeMillis())).put("BuyDate", "")
					.put("BuyerMessage", entry.optString("BuyerMessage")).put("FFreight", money(freight))
					.put("FFullName", ad.optString("Name")).put("FPhone", ad.optString("Telephone")).put("FullAddress", ad.optString("FullAddress"))
					.put("ExpressName", "").put("ExpressNum", "").put("ExpressLink", "").put("Items", items);
			db.getJSONArray("orders").put(o);
			made.add(o);
		}
		if (made.isEmpty()) {
			return fail(1, "请选择商品");
		}
		return env(0, "下单成功", new JSONObject().put("OrderInfo", orderInfo(made)));
	}
}
