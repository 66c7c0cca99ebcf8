/*
 * Stand-in for the pharmacy's server, for tests and the start: HTTP on 127.0.0.1:8182
 * (drugstore.example and download.example in stubs/hosts). POST /zyf/execute.jsp answers the
 * app's commands from the stored state (users, addresses, orders, messages, logistics, drug
 * dictionary, newest version, text messages sent; starting data in stubs/data.json); GET /zyf/<path>
 * serves the stored files (the update package that queryVersion names, the uploaded prescription
 * photos), GET /svc/protocol.html the user protocol page (stubs/protocol.html, api.example).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class PharmacyServer {

	static final int PORT = 8182;
	static final String DATA_FILE = "stubs/data.json";
	static final String PROTOCOL_FILE = "stubs/protocol.html";

	/** Text, whole-number and money fields of a prescription (object.PrescriptionDetailsObj). */
	private static final String[] TEXTS = { "remark", "tel", "doctor", "time", "username", "doctor_sub_units", "age",
			"look_up", "doctor_tel" };
	private static final String[] INTS = { "status", "amount", "gender", "is_invoice", "type", "recipe_pic_status",
			"is_pregnant", "suffering_num", "is_suffering", "is_within", "prescr_type" };
	private static final String[] MONEY = { "unit_price", "fry_price", "money" };
	/** Fields of a prescription's medicine (PrescriptionDetailsObj.MediciKey), all text. */
	private static final String[] MEDICINE = { "goods_num", "goods_norms", "goods_orgin", "remark", "unit", "m_usage",
			"medicines", "dose" };
	/** Fields of a dictionary row (object.SqlInfo); status and type are numbers, the rest text. */
	private static final String[] DRUG_TEXTS = { "goods_num", "unit", "py_code", "update_time", "drug_name",
			"goods_orgin", "goods_norms", "alias1", "alias2", "alias3", "alias4", "alias5", "alias6", "alias7", "alias8",
			"alias9", "alias10" };
	private static final String[] PROFILE = { "uid", "username", "tel", "real_name", "gender", "bday", "age", "regdate",
			"last_visit_time" };
	private static final String[] ADDRESS = { "name", "tel", "detailed_addr", "zip_code", "provinces_id", "city_id",
			"zone_id" };

	private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stubs-pharmacy");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private JsonObject state;
	private final Map<String, byte[]> files = new HashMap<>();

	void start() throws IOException {
		if (http != null)
			return;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		s.createContext("/zyf/", this::serve);
		s.createContext("/svc/protocol.html", this::serveProtocol);
		s.setExecutor(threads);
		s.start();
		http = s;
	}

	void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** Back to the starting data of stubs/data.json. */
	synchronized void reset() throws IOException {
		state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		files.clear();
		for (JsonElement e : state.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			JsonArray prescriptions = new JsonArray();
			for (JsonElement p : order.getAsJsonArray("prescriptions"))
				prescriptions.add(prescription(p.getAsJsonObject(), str(p.getAsJsonObject(), "prescri_id")));
			order.add("prescriptions", prescriptions);
			order.add("addr", address(str(order, "uid"), str(order, "shop_addr_id")).deepCopy());
		}
		putUpdateFile();
	}

	synchronized String state() {
		return state.toString();
	}

	synchronized byte[] file(String path) {
		byte[] bytes = files.get(path);
		return bytes == null ? null : bytes.clone();
	}

	/** The newest version ({"version","versionCode","isCoerce","remark"}) and its update file. */
	synchronized void setVersion(String json) {
		state.add("version", JsonParser.parseString(json).getAsJsonObject());
		putUpdateFile();
	}

	/** Adds or changes a dictionary row (by goods_num), changed now. */
	synchronized void putDrug(String json) {
		JsonObject row = JsonParser.parseString(json).getAsJsonObject();
		JsonObject drug = null;
		for (JsonElement e : state.getAsJsonArray("drugs"))
			if (str(e.getAsJsonObject(), "goods_num").equals(str(row, "goods_num")))
				drug = e.getAsJsonObject();
		if (drug == null) {
			drug = new JsonObject();
			state.getAsJsonArray("drugs").add(drug);
		}
		for (Map.Entry<String, JsonElement> f : row.entrySet())
			drug.add(f.getKey(), f.getValue());
		drug.addProperty("update_time", now());
	}

	/** The pharmacy moves an order on (e.g. reviewed: "10"). */
	synchronized void setOrderStatus(String orderId, String status) {
		for (JsonElement e : state.getAsJsonArray("orders"))
			if (str(e.getAsJsonObject(), "order_id").equals(orderId))
				e.getAsJsonObject().addProperty("status", status);
	}

	/** Stores a message about an order for the user; returns its msg_content. */
	synchronized String addMessage(String uid, String orderId, String msgtype) {
		JsonObject msg = new JsonObject();
		msg.addProperty("msg_id", next("msg"));
		msg.addProperty("uid", uid);
		msg.addProperty("busiid", orderId);
		msg.addProperty("msgtype", msgtype);
		msg.addProperty("time", now());
		state.getAsJsonArray("messages").add(msg);
		return msgContent(msg);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/zyf".length());
		byte[] body;
		String type;
		if ("POST".equals(exchange.getRequestMethod()) && "/execute.jsp".equals(path)) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			body = execute(formField(form, "string")).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=UTF-8";
		} else {
			body = "GET".equals(exchange.getRequestMethod()) ? file(path) : null;
			type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
		}
		reply(exchange, type, body);
	}

	private void serveProtocol(HttpExchange exchange) throws IOException {
		reply(exchange, "text/html; charset=UTF-8", Files.readAllBytes(Paths.get(PROTOCOL_FILE)));
	}

	/** The body with its type, or 404 when there is none. */
	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** NetTool URL-encodes the JSON, and the form encoding encodes it once more. */
	private static String formField(String form, String name) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8)))
				return URLDecoder.decode(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8),
						StandardCharsets.UTF_8);
		}
		return "";
	}

	synchronized String execute(String request) {
		JsonObject answer;
		try {
			JsonObject json = JsonParser.parseString(request).getAsJsonObject();
			JsonObject data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data")
					: new JsonObject();
			answer = command(str(json.getAsJsonObject("head"), "command_id"), data);
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = fail("请求格式错误");
		}
		return answer.toString();
	}

	private JsonObject command(String command, JsonObject data) {
		switch (command) {
		case "registeredUser":
			return register(data);
		case "login":
			return login(data);
		case "forgetPassword":
			return forgetPassword(data);
		case "updateUserPassword":
			return changePassword(data);
		case "updateUserInfo":
			return updateProfile(data);
		case "queryVersion":
			return version(data);
		case "getConfirmOrderSum":
			return confirmSum(data);
		case "getHerbsIncreDetailInfo":
			return drugs(data);
		case "findAddrByUserUid":
			return addresses(data);
		case "getUrbanLinkage":
			return regions(data);
		case "insertShopAddr":
			return insertAddress(data);
		case "updateShopAddrInfo":
			return updateAddress(data);
		case "insertManualOrder":
			return insertOrder(data, false);
		case "insertPhotoOrder":
			return insertOrder(data, true);
		case "updateOrder":
			return updateOrder(data);
		case "makeSureOrder":
			return confirmOrder(data);
		case "getDealOrderListByTime":
			return orderList(data, false);
		case "getHistoryOrderList":
			return orderList(data, true);
		case "getOrderDetailInfoByID":
			return orderDetail(data);
		case "getMsgNotice":
			return messages(data);
		case "getLogisticsInfoByOrderId":
			return logistics(data);
		default:
			return fail("未知命令: " + command);
		}
	}

	// ---- users

	private JsonObject register(JsonObject data) {
		String name = str(data, "username");
		if (name.isEmpty() || str(data, "password").isEmpty())
			return fail("用户名和密码不能为空");
		if (user(name) != null)
			return fail("用户名已存在");
		JsonObject user = new JsonObject();
		for (String key : PROFILE)
			user.addProperty(key, "");
		user.addProperty("uid", next("uid"));
		user.addProperty("username", name);
		user.addProperty("password", str(data, "password"));
		user.addProperty("tel", str(data, "tel"));
		user.addProperty("gender", "2");
		for (String key : new String[] { "bday", "gender", "real_name" })
			if (data.has(key))
				user.addProperty(key, str(data, key));
		user.addProperty("regdate", now());
		state.getAsJsonArray("users").add(user);
		return ok(new JsonObject());
	}

	private JsonObject login(JsonObject data) {
		JsonObject user = user(str(data, "username"));
		if (user == null)
			return fail("用户不存在");
		if (!str(user, "password").equals(str(data, "password")))
			return fail("密码错误");
		user.addProperty("last_visit_time", now());
		return ok(profile(user));
	}

	private JsonObject changePassword(JsonObject data) {
		JsonObject user = user(str(data, "username"));
		if (user == null)
			return fail("用户不存在");
		if (!str(user, "password").equals(str(data, "password")))
			return fail("原密码错误");
		if (str(data, "newpassword").isEmpty())
			return fail("新密码不能为空");
		user.addProperty("password", str(data, "newpassword"));
		return ok(new JsonObject());
	}

	/** A new six-digit password, stored as its md5 as the app sends it, goes to the user's phone. */
	private JsonObject forgetPassword(JsonObject data) {
		JsonObject user = user(str(data, "username"));
		if (user == null)
			return fail("用户不存在");
		String password = String.format("%06d", new Random().nextInt(1000000));
		user.addProperty("password", DigestUtils.md5Hex(password));
		JsonObject sms = new JsonObject();
		sms.addProperty("tel", str(user, "tel"));
		sms.addProperty("text", "您的新密码为：" + password);
		state.getAsJsonArray("sms").add(sms);
		return ok(new JsonObject());
	}

	private JsonObject updateProfile(JsonObject data) {
		JsonObject user = userById(str(data, "uid"));
		if (user == null)
			return fail("用户不存在");
		for (String key : new String[] { "bday", "gender", "real_name", "tel" })
			if (data.has(key))
				user.addProperty(key, str(data, key));
		return ok(profile(user));
	}

	private JsonObject user(String username) {
		for (JsonElement e : state.getAsJsonArray("users"))
			if (str(e.getAsJsonObject(), "username").equals(username))
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject userById(String uid) {
		for (JsonElement e : state.getAsJsonArray("users"))
			if (str(e.getAsJsonObject(), "uid").equals(uid))
				return e.getAsJsonObject();
		return null;
	}

	/** What login returns (object.LoginResultObj): the user without the password. */
	private static JsonObject profile(JsonObject user) {
		JsonObject profile = new JsonObject();
		for (String key : PROFILE)
			profile.addProperty(key, str(user, key));
		return profile;
	}

	// ---- version, dictionary, regions

	private JsonObject version(JsonObject data) {
		JsonObject newest = state.getAsJsonObject("version");
		JsonObject answer = new JsonObject();
		answer.addProperty("device_type", str(data, "device_type"));
		answer.addProperty("version", str(newest, "version"));
		answer.addProperty("versionCode", str(newest, "versionCode"));
		answer.addProperty("isLatestEdition",
				toInt(newest, "versionCode", 0) > toInt(data, "versionCode", 0) ? 2 : 1);
		answer.addProperty("isCoerce", toInt(newest, "isCoerce", 2));
		answer.addProperty("downLoad", updatePath());
		answer.addProperty("remark", str(newest, "remark"));
		return ok(answer);
	}

	private String updatePath() {
		return "/apk/KmZYF" + str(state.getAsJsonObject("version"), "version") + ".apk";
	}

	/** A small zip standing in for the update package, so that the download has a length. */
	private void putUpdateFile() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				JsonObject version = state.getAsJsonObject("version");
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write((str(version, "version") + " " + str(version, "versionCode")).getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("classes.dex"));
				byte[] filler = new byte[48 * 1024];
				new Random(toInt(version, "versionCode", 0)).nextBytes(filler);
				zip.write(filler);
			}
			files.put(updatePath(), bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Rows of the asked type changed at or after update_time (the app sends "yyyy-MM-dd[ HH:mm:ss]"). */
	private JsonObject drugs(JsonObject data) {
		int type = toInt(data, "type", 0);
		String since = str(data, "update_time");
		JsonArray ja = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("drugs")) {
			JsonObject drug = e.getAsJsonObject();
			if (toInt(drug, "type", 0) != type || str(drug, "update_time").compareTo(since) < 0)
				continue;
			JsonObject row = new JsonObject();
			for (String key : DRUG_TEXTS)
				row.addProperty(key, str(drug, key));
			row.addProperty("status", toInt(drug, "status", 0));
			row.addProperty("type", type);
			ja.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.add("ja", ja);
		return ok(answer);
	}

	private JsonObject regions(JsonObject data) {
		JsonArray records = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("regions")) {
			JsonObject region = e.getAsJsonObject();
			if (str(region, "parentid").equals(str(data, "parentid"))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", str(region, "id"));
				item.addProperty("name", str(region, "name"));
				records.add(item);
			}
		}
		return ok(records("RECORDS", records));
	}

	private String regionName(String id) {
		for (JsonElement e : state.getAsJsonArray("regions"))
			if (str(e.getAsJsonObject(), "id").equals(id))
				return str(e.getAsJsonObject(), "name");
		return "";
	}

	// ---- addresses

	private JsonObject addresses(JsonObject data) {
		JsonArray records = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("addresses"))
			if (str(e.getAsJsonObject(), "uid").equals(str(data, "uid")))
				records.add(e.deepCopy());
		return ok(records("RECORDS", records));
	}

	private JsonObject insertAddress(JsonObject data) {
		if (userById(str(data, "uid")) == null)
			return fail("用户不存在");
		JsonObject address = new JsonObject();
		address.addProperty("id", next("addr"));
		address.addProperty("uid", str(data, "uid"));
		fillAddress(address, data);
		state.getAsJsonArray("addresses").add(address);
		return ok(address.deepCopy());
	}

	private JsonObject updateAddress(JsonObject data) {
		JsonObject address = address(str(data, "uid"), str(data, "id"));
		if (address == null)
			return fail("收货地址不存在");
		fillAddress(address, data);
		return ok(address.deepCopy());
	}

	/** The sent fields, and the region names of the sent region ids. */
	private void fillAddress(JsonObject address, JsonObject data) {
		for (String key : ADDRESS)
			address.addProperty(key, str(data, key));
		address.addProperty("provinces", regionName(str(data, "provinces_id")));
		address.addProperty("city", regionName(str(data, "city_id")));
		address.addProperty("zone", regionName(str(data, "zone_id")));
	}

	private JsonObject address(String uid, String id) {
		for (JsonElement e : state.getAsJsonArray("addresses")) {
			JsonObject address = e.getAsJsonObject();
			if (str(address, "id").equals(id) && str(address, "uid").equals(uid))
				return address;
		}
		return null;
	}

	// ---- orders

	/**
	 * A new order in status 5 (审核中): typed prescriptions (PrescriptionInputObj, or the
	 * PrescriptionDetailsObj list that "buy again" sends) or photo ones (PrescriptionPhotoObj, the
	 * photos in Base64, kept as files /photo/<prescri_id>/<fileName>).
	 */
	private JsonObject insertOrder(JsonObject data, boolean photo) {
		String uid = str(data, "uid");
		if (userById(uid) == null)
			return fail("用户不存在");
		JsonObject address = address(uid, str(data, "shop_addr_id"));
		if (address == null)
			return fail("收货地址不存在");
		JsonArray sent = array(data, "prescript");
		if (sent.size() == 0)
			return fail("处方不能为空");
		JsonArray prescriptions = new JsonArray();
		for (JsonElement e : sent) {
			JsonObject prescription = newPrescription(e.getAsJsonObject());
			if (photo && !keepPhotos(prescription, e.getAsJsonObject()))
				return fail("处方图片格式错误");
			prescriptions.add(prescription);
		}
		JsonObject order = new JsonObject();
		order.addProperty("order_id", next("order"));
		order.addProperty("uid", uid);
		order.addProperty("status", "5");
		order.addProperty("time", now());
		order.addProperty("shop_addr_id", str(address, "id"));
		order.add("addr", address.deepCopy());
		order.add("prescriptions", prescriptions);
		state.getAsJsonArray("orders").add(order);
		JsonObject answer = new JsonObject();
		answer.addProperty("order_id", str(order, "order_id"));
		return ok(answer);
	}

	/** A prescription as the app sent it, with a new id, not yet priced or paid. */
	private JsonObject newPrescription(JsonObject sent) {
		JsonObject prescription = prescription(sent, next("prescri"));
		prescription.addProperty("time", now().substring(0, 10));
		prescription.addProperty("status", 0);
		for (String key : MONEY)
			prescription.addProperty(key, 0.0);
		return prescription;
	}

	private boolean keepPhotos(JsonObject prescription, JsonObject sent) {
		JsonArray images = array(sent, "images");
		JsonArray names = array(sent, "fileNames");
		JsonArray pictures = new JsonArray();
		for (int i = 0; i < images.size(); i++) {
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(images.get(i).getAsString());
			} catch (IllegalArgumentException e) {
				return false;
			}
			String name = i < names.size() ? names.get(i).getAsString() : "image" + (i + 1) + ".jpg";
			String path = "/photo/" + str(prescription, "prescri_id") + "/" + name;
			files.put(path, bytes);
			pictures.add(path);
		}
		if (pictures.size() == 0)
			return false;
		prescription.addProperty("recipe_pic_status", 1);
		prescription.addProperty("recipe_pic_url", pictures.get(0).getAsString());
		prescription.add("pictures", pictures);
		return true;
	}

	/** Another set of prescriptions for an order not yet confirmed, which goes back to review (5). */
	private JsonObject updateOrder(JsonObject data) {
		String uid = str(data, "uid");
		JsonObject order = order(str(data, "order_id"), uid);
		if (order == null)
			return fail("订单不存在");
		if (!str(order, "status").equals("5") && !str(order, "status").equals("10"))
			return fail("订单已确认，不能修改");
		JsonObject address = address(uid, str(data, "shop_addr_id"));
		if (address == null)
			return fail("收货地址不存在");
		JsonArray sent = array(data, "prescript");
		if (sent.size() == 0)
			return fail("处方不能为空");
		JsonArray prescriptions = new JsonArray();
		for (JsonElement e : sent)
			prescriptions.add(newPrescription(e.getAsJsonObject()));
		order.add("prescriptions", prescriptions);
		order.addProperty("status", "5");
		order.addProperty("shop_addr_id", str(address, "id"));
		order.add("addr", address.deepCopy());
		return ok(new JsonObject());
	}

	/** The doctor confirms an order awaiting confirmation (10): only the named prescriptions stay; on to 15. */
	private JsonObject confirmOrder(JsonObject data) {
		JsonObject order = order(str(data, "order_id"), str(data, "uid"));
		if (order == null)
			return fail("订单不存在");
		if (!str(order, "status").equals("10"))
			return fail("订单不是待确认状态");
		Set<String> ids = new HashSet<>();
		JsonElement sent = data.get("prescri_id");
		if (sent != null && sent.isJsonArray())
			for (JsonElement e : sent.getAsJsonArray())
				ids.add(e.getAsString());
		else
			ids.add(str(data, "prescri_id"));
		JsonArray kept = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("prescriptions"))
			if (ids.contains(str(e.getAsJsonObject(), "prescri_id")))
				kept.add(e);
		if (kept.size() == 0)
			return fail("请至少选择一个处方");
		order.add("prescriptions", kept);
		order.addProperty("status", "15");
		return ok(new JsonObject());
	}

	private JsonObject confirmSum(JsonObject data) {
		int sum = 0;
		for (JsonElement e : state.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (str(order, "uid").equals(str(data, "uid")) && str(order, "status").equals("10"))
				sum++;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("sum", String.valueOf(sum));
		return ok(answer);
	}

	/** The user's orders, newest first: finished ones (25) for the history, the others for the order list. */
	private JsonObject orderList(JsonObject data, boolean finished) {
		JsonArray records = new JsonArray();
		JsonArray orders = state.getAsJsonArray("orders");
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject order = orders.get(i).getAsJsonObject();
			if (str(order, "uid").equals(str(data, "uid")) && str(order, "status").equals("25") == finished) {
				JsonObject item = new JsonObject();
				item.addProperty("order_id", str(order, "order_id"));
				item.addProperty("status", str(order, "status"));
				records.add(item);
			}
		}
		return ok(records("RECORDS", records));
	}

	/** object.OrderObj: addr, prescriArray, orderInfo.status. */
	private JsonObject orderDetail(JsonObject data) {
		JsonObject order = order(str(data, "order_id"), str(data, "uid"));
		if (order == null)
			return fail("订单不存在");
		JsonArray prescriptions = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("prescriptions")) {
			JsonObject prescription = e.getAsJsonObject().deepCopy();
			prescription.remove("pictures");
			prescriptions.add(prescription);
		}
		JsonObject info = new JsonObject();
		info.addProperty("status", str(order, "status"));
		JsonObject answer = new JsonObject();
		answer.add("addr", order.get("addr").deepCopy());
		answer.add("prescriArray", prescriptions);
		answer.add("orderInfo", info);
		return ok(answer);
	}

	private JsonObject order(String orderId, String uid) {
		for (JsonElement e : state.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (str(order, "order_id").equals(orderId) && str(order, "uid").equals(uid))
				return order;
		}
		return null;
	}

	/** The shape of object.PrescriptionDetailsObj, whatever the app sent (texts or numbers). */
	private static JsonObject prescription(JsonObject in, String id) {
		JsonObject p = new JsonObject();
		p.addProperty("prescri_id", id);
		for (String key : TEXTS)
			p.addProperty(key, str(in, key));
		for (String key : INTS)
			p.addProperty(key, toInt(in, key, "gender".equals(key) ? 2 : 0));
		for (String key : MONEY)
			p.addProperty(key, toDouble(in, key));
		if (in.has("recipe_pic_url") && !in.get("recipe_pic_url").isJsonNull())
			p.addProperty("recipe_pic_url", str(in, "recipe_pic_url"));
		if (in.has("pictures"))
			p.add("pictures", in.get("pictures").deepCopy());
		JsonArray medicines = new JsonArray();
		for (JsonElement e : array(in, "medici_key")) {
			JsonObject medicine = new JsonObject();
			for (String key : MEDICINE)
				medicine.addProperty(key, str(e.getAsJsonObject(), key));
			medicine.addProperty("prescri_id", id);
			medicines.add(medicine);
		}
		p.add("medici_key", medicines);
		return p;
	}

	// ---- messages, logistics

	/** object.MsgResultList: msg_content is the JSON of MessageObj.MsgObj (busiid, msgtype). */
	private JsonObject messages(JsonObject data) {
		JsonArray records = new JsonArray();
		JsonArray messages = state.getAsJsonArray("messages");
		for (int i = messages.size() - 1; i >= 0; i--) {
			JsonObject msg = messages.get(i).getAsJsonObject();
			if (str(msg, "uid").equals(str(data, "uid"))) {
				JsonObject item = new JsonObject();
				item.addProperty("msg_content", msgContent(msg));
				item.addProperty("time", str(msg, "time"));
				records.add(item);
			}
		}
		return ok(records("RECORDS", records));
	}

	private static String msgContent(JsonObject msg) {
		JsonObject content = new JsonObject();
		content.addProperty("busiid", str(msg, "busiid"));
		content.addProperty("msgtype", str(msg, "msgtype"));
		return content.toString();
	}

	/** object.LogisticsObj: company (logis_company, logis_num) and the trace; an empty list when none. */
	private JsonObject logistics(JsonObject data) {
		JsonObject answer = new JsonObject();
		answer.add("list", new JsonArray());
		for (JsonElement e : state.getAsJsonArray("logistics")) {
			JsonObject logistics = e.getAsJsonObject();
			if (str(logistics, "order_id").equals(str(data, "order_id"))) {
				JsonObject company = new JsonObject();
				company.addProperty("logis_company", str(logistics, "logis_company"));
				company.addProperty("logis_num", str(logistics, "logis_num"));
				answer.add("company", company);
				answer.add("list", logistics.getAsJsonArray("list").deepCopy());
			}
		}
		return ok(answer);
	}

	// ---- helpers

	private String next(String counter) {
		JsonObject next = state.getAsJsonObject("next");
		int value = next.get(counter).getAsInt();
		next.addProperty(counter, value + 1);
		return String.valueOf(value);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonObject records(String name, JsonArray records) {
		JsonObject data = new JsonObject();
		data.add(name, records);
		return data;
	}

	private static JsonObject ok(JsonElement data) {
		return answer(true, "0", "成功", data);
	}

	private static JsonObject fail(String desc) {
		return answer(false, "1", desc, new JsonObject());
	}

	private static JsonObject answer(boolean success, String code, String desc, JsonElement data) {
		JsonObject head = new JsonObject();
		head.addProperty("code", code);
		head.addProperty("desc", desc);
		head.addProperty("success", success);
		JsonObject answer = new JsonObject();
		answer.add("head", head);
		answer.add("data", data);
		return answer;
	}

	/** A field as text: "" when missing or null. */
	private static String str(JsonObject object, String key) {
		if (object == null)
			return "";
		JsonElement e = object.get(key);
		if (e == null || e.isJsonNull())
			return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int toInt(JsonObject object, String key, int missing) {
		try {
			String text = str(object, key).trim();
			return text.isEmpty() ? missing : (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return missing;
		}
	}

	private static double toDouble(JsonObject object, String key) {
		try {
			String text = str(object, key).trim();
			return text.isEmpty() ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonArray array(JsonObject object, String key) {
		JsonElement e = object.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
