// Stand-in for the app's backend API: the in-memory store behind ApiServer and the reply of every path.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * State seeded from /api-seed.json (one copy per server) and the endpoints computed from it.
 * The "current user" is the one of the last /login.json, or of the last request naming a known
 * user_id / car_user_id; it starts as the seed's first user. Paths that send no user (coupon
 * package and times card orders, a car without car_user_id) belong to that user.
 */
class Store {

	static class ApiError extends RuntimeException {
		final int status;

		ApiError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** paths the app calls with version "v3": served only under "/v3" + path */
	private static final Set<String> V3 = new HashSet<String>(Arrays.asList("/orders.json", "/charge.json",
			"/store/home_ware_list.json"));

	/** order_status_key, order_status_value, service-flow step name, tip; the first 8 are the order of service */
	private static final String[][] STATUSES = {
			{ "unconfirmed", "待确认", "下单成功", "订单已提交，等待客服确认" },
			{ "confirmed", "已确认", "订单已确认", "客服已确认订单，等待服务" },
			{ "take", "已接车", "管家已接车", "管家已接到您的爱车，正在前往门店" },
			{ "processing", "服务中", "门店服务中", "您的爱车正在门店接受服务" },
			{ "giveback_start", "送还中", "管家送还中", "服务完成，管家正在送还您的爱车" },
			{ "giveback", "已送还", "车辆已送还", "您的爱车已送还，请确认车况" },
			{ "completed", "已完成", "服务完成", "服务已完成，欢迎评价" },
			{ "evaluated", "已评价", "已评价", "感谢您的评价" },
			{ "cancelled", "已取消", "订单已取消", "订单已取消" },
			{ "closed", "已关闭", "订单已关闭", "订单已关闭" } };

	private final JsonObject mSeed;
	private final List<JsonObject> mUsers, mCars, mAddresses, mSuppliers, mWares, mComments, mOrders, mTimesCards;
	private final List<JsonObject> mCouponOrders = new ArrayList<JsonObject>();
	private final List<JsonObject> mCardOrders = new ArrayList<JsonObject>();
	private final JsonObject mRefunds, mViolations, mServiceProducts;
	private long mNextId = 10001;
	private long mCurrentUser;

	Store() {
		InputStream in = Store.class.getResourceAsStream("/api-seed.json");
		if (in == null)
			throw new IllegalStateException("/api-seed.json is not on the class path (stubs/data)");
		try {
			mSeed = JsonParser.parseString(new String(ApiServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mUsers = list("users");
		mCars = list("cars");
		mAddresses = list("addresses");
		mSuppliers = list("suppliers");
		mWares = list("wares");
		mComments = list("comments");
		mOrders = list("orders");
		mTimesCards = list("times_cards");
		mRefunds = mSeed.getAsJsonObject("refunds");
		mViolations = mSeed.getAsJsonObject("violations");
		mServiceProducts = mSeed.getAsJsonObject("service_products");
		mCurrentUser = mUsers.get(0).get("user_id").getAsLong();
	}

	void setLatestVersion(String version, boolean forceUpdate) {
		mSeed.getAsJsonObject("version").addProperty("version", version);
		mSeed.getAsJsonObject("version").addProperty("force_update", forceUpdate);
		mSeed.getAsJsonObject("version").addProperty("download_url", "http://download.example/yacapp/yacapp-" + version + ".apk");
	}

	/** One dispatch for every path; body is the JSON body or null (form fields are in q). */
	JsonElement call(String method, String path, Map<String, String> q, JsonElement body) {
		if (path.startsWith("/v3/") && V3.contains(path.substring(3)))
			path = path.substring(3);
		else if (V3.contains(path))
			throw new ApiError(404, "接口不存在: " + path + " (v3)");
		JsonObject b = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
		noteUser(q.get("user_id"));
		noteUser(q.get("car_user_id"));
		if (b != null) {
			noteUser(s(b, "user_id"));
			noteUser(s(b, "car_user_id"));
		}
		String key = method + " " + path;
		if (key.startsWith("GET /topic/") && path.endsWith(".json"))
			return topic(toId(path.substring("/topic/".length(), path.length() - ".json".length()), "topic_id"));
		if (key.startsWith("GET /supplier/times_card/list.json/"))
			return timesCards(toId(path.substring("/supplier/times_card/list.json/".length()), "supplier_id"));
		switch (key) {
		case "GET /supplier/adaption.json": return adaption(q);
		case "GET /order/service_comment/page_list.json": return comments(q);
		case "GET /products.json": return products(q);
		case "GET /service_products.json": return serviceFees(q);
		case "GET /store/ware/detail.json": return wareDetail(q);
		case "GET /cars.json": return cars(q);
		case "GET /cars/violation.json": return violations(q);
		case "GET /addresses.json": return addresses(q);
		case "POST /address/create.json": return addressCreate(need(b));
		case "POST /address/update.json": return addressUpdate(need(b));
		case "GET /orders.json": return orders(q);
		case "POST /order_addition/confirmation.json": return confirmAdditions(body);
		case "POST /charge.json": return orderCharge(need(b));
		case "POST /order_status/update.json": return orderStatus(q);
		case "POST /feedback.json": return feedback(need(b));
		case "POST /coupon_package_order/create.json": return couponOrderCreate(q);
		case "POST /coupon_package_order/charge.json": return couponOrderCharge(q);
		case "POST /times_card_order/create.json": return cardOrderCreate(q);
		case "POST /times_card_order/charge.json": return cardOrderCharge(q);
		case "GET /home/banners/enabled.json": return recommends("banners");
		case "GET /home/good_suggest/enabled.json": return recommends("good_suggest");
		case "GET /advertisement/enable.json": return adverts();
		case "GET /store/home_ware_list.json": return homeWares(q);
		case "POST /login.json": return login(q);
		case "GET /car_brands.json": return carBrands();
		case "POST /car/create.json": return carCreate(need(b));
		case "POST /car/update.json": return carUpdate(need(b));
		case "POST /order/create.json": return orderCreate(need(b));
		case "GET /order/service_flow.json": return serviceFlow(q);
		case "GET /order/refund_process.json": return refundProcess(q);
		case "GET /version/latest.json": return mSeed.get("version").deepCopy();
		default: throw new ApiError(404, "接口不存在: " + method + " " + path);
		}
	}

	/*************
	 * -- suppliers, wares, products
	 *************/

	/** latitude, longitude, ware_id?, service_type?: suppliers selling that ware / serving that type, nearest first */
	private JsonArray adaption(Map<String, String> q) {
		double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
		Long wareId = idParam(q, "ware_id", false);
		Long type = idParam(q, "service_type", false);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject s : mSuppliers) {
			JsonObject prices = s.getAsJsonObject("ware_prices");
			if (wareId != null && !prices.has(String.valueOf(wareId)))
				continue;
			if (type != null && !serves(s, type))
				continue;
			JsonObject a = copy(s, "supplier_id", "supplier_name", "supplier_mold", "address", "address_name",
					"longitude", "latitude", "rating", "position_count");
			a.addProperty("distance", (double) Math.round(distance(lat, lng, s)));
			if (wareId != null)
				a.addProperty("selected_ware_price", money(prices.get(String.valueOf(wareId)).getAsDouble()));
			a.add("attachments_id", pics(s.getAsJsonArray("images")));
			list.add(a);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				return Double.compare(d(x, "distance"), d(y, "distance"));
			}
		});
		return array(list);
	}

	/** product_ids (comma list), page, page_size: newest first */
	private JsonObject comments(Map<String, String> q) {
		Set<Long> ids = new HashSet<Long>();
		String idStr = q.get("product_ids");
		if (idStr != null)
			for (String id : idStr.split(","))
				if (id.trim().matches("-?\\d+"))
					ids.add(Long.parseLong(id.trim()));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : mComments)
			if (ids.contains(c.get("product_id").getAsLong()))
				found.add(c);
		Collections.sort(found, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				return s(y, "create_time").compareTo(s(x, "create_time"));
			}
		});
		return page(found, intParam(q, "page", 1), intParam(q, "page_size", 10));
	}

	/** service_type, supplier_id?: a supplier that does not serve the type has no products */
	private JsonObject products(Map<String, String> q) {
		Long type = idParam(q, "service_type", true);
		JsonObject t = mServiceProducts.getAsJsonObject(String.valueOf(type));
		if (t == null)
			throw new ApiError(404, "该服务暂无产品");
		Long supplierId = idParam(q, "supplier_id", false);
		boolean served = supplierId == null || serves(find(mSuppliers, "supplier_id", supplierId, "服务商"), type);
		JsonObject r = new JsonObject();
		r.addProperty("service_type", type);
		r.add("required_products", served ? t.get("required_products").deepCopy() : new JsonArray());
		r.add("optional_products", served ? t.get("optional_products").deepCopy() : new JsonArray());
		return r;
	}

	/** code=all|keeper, supplier_id?: pick-up / self-drive fees; a comprehensive supplier offers pick-up only */
	private JsonArray serviceFees(Map<String, String> q) {
		String code = q.get("code") == null ? "all" : q.get("code");
		Long supplierId = idParam(q, "supplier_id", false);
		JsonObject supplier = supplierId == null ? null : find(mSuppliers, "supplier_id", supplierId, "服务商");
		JsonArray r = new JsonArray();
		for (JsonElement e : mSeed.getAsJsonArray("service_fees")) {
			String type = s(e.getAsJsonObject(), "service_type");
			if (!"all".equals(code) && !code.equals(type))
				continue;
			if ("self".equals(type) && supplier != null && "comprehensive".equals(s(supplier, "supplier_mold")))
				continue;
			r.add(e.deepCopy());
		}
		return r;
	}

	/** ware_id, supplier_id?: the supplier's own price when it has one */
	private JsonObject wareDetail(Map<String, String> q) {
		JsonObject w = find(mWares, "ware_id", idParam(q, "ware_id", true), "商品");
		Long supplierId = idParam(q, "supplier_id", false);
		JsonObject r = w.deepCopy();
		r.add("cover_img", pic(s(w, "cover_img")));
		r.add("introduction_imgs", pics(w.getAsJsonArray("introduction_imgs")));
		if (supplierId != null) {
			JsonObject prices = find(mSuppliers, "supplier_id", supplierId, "服务商").getAsJsonObject("ware_prices");
			if (prices.has(s(w, "ware_id")))
				r.addProperty("ware_mark_price", prices.get(s(w, "ware_id")).getAsDouble());
		}
		return r;
	}

	/** latitude?, longitude?: wares by category; price range over the suppliers within 50 km */
	private JsonArray homeWares(Map<String, String> q) {
		Double lat = q.containsKey("latitude") ? dbl(q, "latitude") : null;
		Double lng = q.containsKey("longitude") ? dbl(q, "longitude") : null;
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		for (JsonObject w : mWares) {
			if (!groups.containsKey(s(w, "ware_type_name")))
				groups.put(s(w, "ware_type_name"), new JsonArray());
			groups.get(s(w, "ware_type_name")).add(wareDomain(w, lat, lng));
		}
		JsonArray r = new JsonArray();
		for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("ware_type_name", g.getKey());
			o.add("ware_list", g.getValue());
			r.add(o);
		}
		return r;
	}

	private JsonObject wareDomain(JsonObject w, Double lat, Double lng) {
		JsonObject r = copy(w, "ware_id", "ware_name", "ware_full_price", "ware_mark_price", "ware_type_code",
				"ware_type_name", "ware_status");
		double min = Double.MAX_VALUE, max = 0;
		for (JsonObject s : mSuppliers) {
			JsonElement price = s.getAsJsonObject("ware_prices").get(s(w, "ware_id"));
			if (price == null || (lat != null && lng != null && distance(lat, lng, s) > 50000))
				continue;
			min = Math.min(min, price.getAsDouble());
			max = Math.max(max, price.getAsDouble());
		}
		if (min == Double.MAX_VALUE)
			min = max = d(w, "ware_mark_price");
		r.addProperty("ware_price_min", min);
		r.addProperty("ware_price_max", max);
		r.addProperty("product_name", s(w.getAsJsonArray("ware_products").get(0).getAsJsonObject(), "product_name"));
		r.add("cover_img", pic(s(w, "cover_img")));
		return r;
	}

	private JsonArray timesCards(long supplierId) {
		find(mSuppliers, "supplier_id", supplierId, "服务商");
		JsonArray r = new JsonArray();
		for (JsonObject c : mTimesCards)
			if (c.get("supplier_id").getAsLong() == supplierId) {
				JsonObject o = c.deepCopy();
				o.add("cover_img", pic(s(c, "cover_img")));
				r.add(o);
			}
		return r;
	}

	private JsonObject topic(long id) {
		JsonObject t = find(list("topics"), "topic_id", id, "专题");
		JsonObject r = copy(t, "topic_id", "topic_name", "status");
		r.add("header_img", pic(s(t, "header_img")));
		JsonArray blocks = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("blocks")) {
			JsonObject b = e.getAsJsonObject();
			JsonObject o = copy(b, "block_id", "block_name", "block_type", "index_no");
			o.addProperty("topic_id", id);
			JsonArray wares = new JsonArray();
			for (JsonElement wareId : b.getAsJsonArray("ware_ids"))
				wares.add(wareDomain(find(mWares, "ware_id", wareId.getAsLong(), "商品"), null, null));
			o.add("block_wares", wares);
			blocks.add(o);
		}
		r.add("topic_blocks", blocks);
		return r;
	}

	/** enabled ones, by index_no */
	private JsonArray recommends(String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : list(name))
			if (g.get("status").getAsBoolean()) {
				JsonObject o = g.deepCopy();
				o.remove("title_img");
				o.add("title_img_view", pic(s(g, "title_img")));
				list.add(o);
			}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				return Integer.compare(x.get("index_no").getAsInt(), y.get("index_no").getAsInt());
			}
		});
		return array(list);
	}

	private JsonArray adverts() {
		JsonArray r = new JsonArray();
		for (JsonObject a : list("advertisements"))
			if (a.get("enable").getAsBoolean()) {
				JsonObject o = a.deepCopy();
				o.remove("bg_img");
				o.add("bg_img_view", pic(s(a, "bg_img")));
				r.add(o);
			}
		return r;
	}

	/*************
	 * -- users, cars, addresses
	 *************/

	/** phone, code: the user of that phone; an unknown phone becomes a new user without cars */
	private JsonObject login(Map<String, String> q) {
		String phone = q.get("phone"), code = q.get("code");
		if (phone == null || phone.trim().isEmpty())
			throw new ApiError(400, "请输入手机号");
		if (code == null || code.trim().isEmpty())
			throw new ApiError(400, "请输入验证码");
		JsonObject user = null;
		for (JsonObject u : mUsers)
			if (phone.trim().equals(s(u, "phone")))
				user = u;
		if (user == null) {
			user = new JsonObject();
			user.addProperty("user_id", newId());
			user.addProperty("name", "");
			user.addProperty("phone", phone.trim());
			mUsers.add(user);
		}
		mCurrentUser = user.get("user_id").getAsLong();
		JsonObject r = copy(user, "user_id", "name", "gender", "phone");
		r.addProperty("userId", mCurrentUser);
		r.addProperty("phone_number", s(user, "phone"));
		r.addProperty("token", "yac-token-" + mCurrentUser);
		return r;
	}

	/** the brands in the seed's order (the app sorts them by first letter), each with its models */
	private JsonArray carBrands() {
		JsonArray r = new JsonArray();
		for (JsonObject b : list("car_brands")) {
			JsonObject o = copy(b, "name", "first_letter", "models");
			o.add("brand_img_url", pic(s(b, "img")));
			r.add(o);
		}
		return r;
	}

	/** car_user_id: in the order they were added (the app takes the last as current) */
	private JsonArray cars(Map<String, String> q) {
		long userId = user(idParam(q, "car_user_id", true)).get("user_id").getAsLong();
		JsonArray r = new JsonArray();
		for (JsonObject c : mCars)
			if (c.get("car_user_id").getAsLong() == userId)
				r.add(renderCar(c));
		return r;
	}

	/**
	 * JSON Car (licence, brand, category, model, model_type, engine_number). The owner is the body's
	 * car_user_id (or user_id) when given, else the current user. Reply: the stored Car with its id.
	 */
	private JsonObject carCreate(JsonObject b) {
		Long userId = l(b, "car_user_id") != null ? l(b, "car_user_id") : l(b, "user_id");
		JsonObject user = user(userId != null ? userId : mCurrentUser);
		JsonObject licence = b.has("licence") && b.get("licence").isJsonObject() ? b.getAsJsonObject("licence") : null;
		if (licence == null || s(licence, "number") == null || s(licence, "number").trim().isEmpty())
			throw new ApiError(400, "请填写车牌号");
		JsonObject car = copy(b, "licence", "brand", "category", "model", "model_type", "engine_number");
		car.addProperty("id", newId());
		car.add("car_user_id", user.get("user_id"));
		mCars.add(car);
		return renderCar(car);
	}

	/**
	 * JSON Car: found by its id; without one (the app's Car may not carry it), the current user's car
	 * with the same engine number, else the same plate. Licence, engine number and model fields given
	 * replace the stored ones.
	 */
	private JsonObject carUpdate(JsonObject b) {
		JsonObject car = null;
		if (l(b, "id") != null) {
			car = find(mCars, "id", l(b, "id"), "车辆");
		} else {
			String plate = b.has("licence") && b.get("licence").isJsonObject() ? plate(b.getAsJsonObject("licence")) : null;
			for (JsonObject c : mCars)
				if (c.get("car_user_id").getAsLong() == mCurrentUser && s(b, "engine_number") != null
						&& s(b, "engine_number").equals(s(c, "engine_number")))
					car = c;
			for (JsonObject c : mCars)
				if (car == null && c.get("car_user_id").getAsLong() == mCurrentUser && plate != null
						&& plate.equals(plate(c.getAsJsonObject("licence"))))
					car = c;
			if (car == null)
				throw new ApiError(404, "车辆不存在");
		}
		for (String k : new String[] { "licence", "engine_number", "brand", "category", "model", "model_type" })
			if (b.has(k) && !b.get(k).isJsonNull())
				car.add(k, b.get(k).deepCopy());
		return renderCar(car);
	}

	/** carid (province + number), motor: that plate's violations; the engine number must match a known car */
	private JsonArray violations(Map<String, String> q) {
		String plate = q.get("carid") == null ? "" : q.get("carid").replace(" ", "");
		if (plate.isEmpty())
			throw new ApiError(400, "请填写车牌号");
		String motor = q.get("motor");
		for (JsonObject c : mCars)
			if (plate.equals(plate(c.getAsJsonObject("licence"))) && motor != null && s(c, "engine_number") != null
					&& !motor.equalsIgnoreCase(s(c, "engine_number")))
				throw new ApiError(400, "车牌号与发动机号不匹配");
		JsonElement list = mViolations.get(plate);
		return list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
	}

	private JsonArray addresses(Map<String, String> q) {
		long userId = user(idParam(q, "user_id", true)).get("user_id").getAsLong();
		JsonArray r = new JsonArray();
		for (JsonObject a : mAddresses)
			if (a.get("user_id").getAsLong() == userId)
				r.add(a.deepCopy());
		return r;
	}

	/** JSON Location (user_id, name, address, latitude, longitude) → stored with a new id */
	private JsonObject addressCreate(JsonObject b) {
		JsonObject user = user(l(b, "user_id") != null ? l(b, "user_id") : mCurrentUser);
		if (isEmpty(s(b, "address")) && isEmpty(s(b, "name")))
			throw new ApiError(400, "请填写地址");
		JsonObject a = new JsonObject();
		a.addProperty("id", newId());
		a.add("user_id", user.get("user_id"));
		a.addProperty("name", s(b, "name"));
		a.addProperty("address", s(b, "address"));
		a.addProperty("latitude", d(b, "latitude"));
		a.addProperty("longitude", d(b, "longitude"));
		mAddresses.add(a);
		return a.deepCopy();
	}

	/**
	 * JSON Location: found by id; without one (the app's Location may not carry it), the user's
	 * address with the same name, else at the same coordinates. Name, address and coordinates are replaced.
	 */
	private JsonObject addressUpdate(JsonObject b) {
		JsonObject a = null;
		if (l(b, "id") != null) {
			a = find(mAddresses, "id", l(b, "id"), "地址");
		} else {
			long userId = l(b, "user_id") != null ? l(b, "user_id") : mCurrentUser;
			for (JsonObject x : mAddresses)
				if (a == null && x.get("user_id").getAsLong() == userId && s(b, "name") != null
						&& s(b, "name").equals(s(x, "name")))
					a = x;
			for (JsonObject x : mAddresses)
				if (a == null && x.get("user_id").getAsLong() == userId && d(x, "latitude") == d(b, "latitude")
						&& d(x, "longitude") == d(b, "longitude"))
					a = x;
			if (a == null)
				throw new ApiError(404, "地址不存在");
		}
		a.addProperty("name", s(b, "name"));
		a.addProperty("address", s(b, "address"));
		a.addProperty("latitude", d(b, "latitude"));
		a.addProperty("longitude", d(b, "longitude"));
		return a.deepCopy();
	}

	/*************
	 * -- orders
	 *************/

	/** order_id → one Order; else user_id, page, page_size → OrdersList, newest first */
	private JsonObject orders(Map<String, String> q) {
		Long orderId = idParam(q, "order_id", false);
		Long userId = idParam(q, "user_id", orderId == null);
		if (orderId != null) {
			JsonObject o = find(mOrders, "id", orderId, "订单");
			if (userId != null && o.get("user_id").getAsLong() != userId)
				throw new ApiError(404, "订单不存在");
			return renderOrder(o);
		}
		user(userId);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : mOrders)
			if (o.get("user_id").getAsLong() == userId)
				list.add(o);
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				int c = s(y, "place_time").compareTo(s(x, "place_time"));
				return c != 0 ? c : Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong());
			}
		});
		JsonObject page = page(list, intParam(q, "page", 1), intParam(q, "page_size", 10));
		JsonArray items = new JsonArray();
		for (JsonElement e : page.getAsJsonArray("items"))
			items.add(renderOrder(e.getAsJsonObject()));
		page.add("items", items);
		return page;
	}

	/**
	 * JSON Order4Create: products (product_type, unit_count) priced from the catalogue, supplier_id?,
	 * car_id? (else the user's last car), user_id? (else the current user), service_type, location,
	 * pick_time, pick_time_segment, contact_name, phone_number, comment. Reply: the new unpaid Order.
	 */
	private JsonObject orderCreate(JsonObject b) {
		JsonObject user = user(l(b, "user_id") != null ? l(b, "user_id") : mCurrentUser);
		long userId = user.get("user_id").getAsLong();
		JsonObject supplier = l(b, "supplier_id") == null ? null : find(mSuppliers, "supplier_id", l(b, "supplier_id"), "服务商");
		JsonObject car = null;
		if (l(b, "car_id") != null) {
			car = find(mCars, "id", l(b, "car_id"), "车辆");
		} else {
			for (JsonObject c : mCars)
				if (c.get("car_user_id").getAsLong() == userId)
					car = c;
			if (car == null)
				throw new ApiError(400, "请先添加车辆");
		}
		JsonArray products = new JsonArray();
		if (b.has("products") && b.get("products").isJsonArray())
			for (JsonElement e : b.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				Long type = l(p, "product_type");
				JsonObject info = type == null ? null : catalogue(type, supplier);
				if (info == null)
					throw new ApiError(404, "商品不存在: " + type);
				int count = p.has("unit_count") && !p.get("unit_count").isJsonNull() ? p.get("unit_count").getAsInt() : 1;
				JsonObject item = new JsonObject();
				item.addProperty("id", newId());
				item.addProperty("product_type", type);
				item.addProperty("product_name", s(info, "product_name"));
				item.addProperty("unit_count", count);
				item.addProperty("total_price", round2(d(info, "price") * count + d(info, "labour_price")));
				item.addProperty("selection_mode", 1);
				products.add(item);
			}
		if (products.size() == 0)
			throw new ApiError(400, "请选择服务项目");
		JsonObject o = new JsonObject();
		o.addProperty("id", newId());
		o.addProperty("user_id", userId);
		o.add("car_id", car.get("id"));
		o.add("supplier_id", supplier == null ? JsonNull.INSTANCE : supplier.get("supplier_id"));
		o.addProperty("service_type", s(b, "service_type") == null ? "keeper" : s(b, "service_type"));
		o.addProperty("place_time", now());
		o.addProperty("pick_time", s(b, "pick_time"));
		o.addProperty("pick_time_segment", s(b, "pick_time_segment"));
		o.addProperty("order_status_key", "unconfirmed");
		o.add("products", products);
		o.add("increase_products", new JsonArray());
		o.add("keeper_basics", new JsonArray());
		o.addProperty("paid_price", 0.0);
		o.addProperty("coupon_price", 0.0);
		o.addProperty("customerEvaluated", false);
		o.addProperty("contact_name", s(b, "contact_name"));
		o.addProperty("phone_number", s(b, "phone_number"));
		o.addProperty("comment", s(b, "comment"));
		if (b.has("location") && b.get("location").isJsonObject())
			o.add("location", b.get("location").deepCopy());
		mOrders.add(o);
		return renderOrder(o);
	}

	/** JSON array of {order_item_id, selection_mode 3 (agree) | 4 (refuse)} for pending additions; reply: the Order */
	private JsonObject confirmAdditions(JsonElement body) {
		if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0)
			throw new ApiError(400, "请选择增项");
		JsonObject order = null;
		for (JsonElement e : body.getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject();
			int mode = c.get("selection_mode").getAsInt();
			if (mode != 3 && mode != 4)
				throw new ApiError(400, "selection_mode只能是3或4");
			JsonObject item = null;
			for (JsonObject o : mOrders)
				for (JsonElement i : o.getAsJsonArray("increase_products"))
					if (i.getAsJsonObject().get("id").getAsLong() == c.get("order_item_id").getAsLong()) {
						item = i.getAsJsonObject();
						order = o;
					}
			if (item == null)
				throw new ApiError(404, "增项不存在: " + c.get("order_item_id"));
			if (item.get("selection_mode").getAsInt() != 2)
				throw new ApiError(400, "增项已处理: " + s(item, "product_name"));
			item.addProperty("selection_mode", mode);
		}
		return renderOrder(order);
	}

	/** form order_id, order_status (cancelled only from unconfirmed / confirmed), note; a paid order starts a refund */
	private JsonObject orderStatus(Map<String, String> q) {
		JsonObject o = find(mOrders, "id", idParam(q, "order_id", true), "订单");
		String status = q.get("order_status");
		if (status(status) == null)
			throw new ApiError(400, "订单状态不正确: " + status);
		String current = s(o, "order_status_key");
		if ("cancelled".equals(status) && !"unconfirmed".equals(current) && !"confirmed".equals(current))
			throw new ApiError(400, "订单" + status(current)[1] + "，不能取消");
		o.addProperty("order_status_key", status);
		o.addProperty("note", q.get("note"));
		o.addProperty("update_time", now());
		if ("cancelled".equals(status) && d(o, "paid_price") > 0) {
			o.addProperty("refund_status", "applaying");
			JsonObject step = new JsonObject();
			step.addProperty("refund_status", "applaying");
			step.addProperty("create_time", now());
			refunds(o).add(step);
		}
		return renderOrder(o);
	}

	/** JSON {client_feedback, order_id}: a completed order becomes evaluated */
	private JsonObject feedback(JsonObject b) {
		JsonObject o = find(mOrders, "id", l(b, "order_id"), "订单");
		if (!b.has("client_feedback") || !b.get("client_feedback").isJsonObject())
			throw new ApiError(400, "请填写评价");
		if (o.get("customerEvaluated").getAsBoolean())
			throw new ApiError(400, "订单已评价");
		if (!"completed".equals(s(o, "order_status_key")))
			throw new ApiError(400, "订单" + status(s(o, "order_status_key"))[1] + "，不能评价");
		JsonObject f = b.getAsJsonObject("client_feedback").deepCopy();
		f.addProperty("if_feedback_committed", true);
		o.add("client_feedback", f);
		o.addProperty("customerEvaluated", true);
		o.addProperty("order_status_key", "evaluated");
		o.addProperty("update_time", now());
		return renderOrder(o);
	}

	/** JSON {order_id, amount?, channel, subject, body, extra, ...}: a charge for the order's unpaid amount; an amount sent must be it in whole fen */
	private JsonObject orderCharge(JsonObject b) {
		JsonObject o = renderOrder(find(mOrders, "id", l(b, "order_id"), "订单"));
		double notPaid = d(o, "not_paid_price");
		if (notPaid <= 0)
			throw new ApiError(400, "订单已支付");
		if (b.has("amount") && !b.get("amount").isJsonNull() && d(b, "amount") != Math.round(notPaid * 100))
			throw new ApiError(400, "支付金额不正确");
		return charge(notPaid, b, "YAC" + s(o, "id"));
	}

	/** steps of the order so far; a self-drive order has no pick-up / give-back steps */
	private JsonObject serviceFlow(Map<String, String> q) {
		JsonObject o = renderOrder(find(mOrders, "id", idParam(q, "order_id", true), "订单"));
		String key = s(o, "order_status_key");
		boolean self = "self".equals(s(o, "service_type"));
		JsonObject pics = find(mOrders, "id", o.get("id").getAsLong(), "订单").getAsJsonObject("flow_pics");
		JsonArray items = new JsonArray();
		int index = 0;
		for (int i = 0; i < STATUSES.length; i++) {
			boolean end = key.equals("cancelled") || key.equals("closed");
			if (end ? i != 0 && !STATUSES[i][0].equals(key) : i > 7 || self && (i == 2 || i == 4 || i == 5))
				continue;
			JsonObject item = new JsonObject();
			item.addProperty("name", STATUSES[i][2]);
			item.add("pics", pics != null && pics.has(STATUSES[i][0]) ? pics(pics.getAsJsonArray(STATUSES[i][0])) : new JsonArray());
			items.add(item);
			index = items.size() - 1;
			if (STATUSES[i][0].equals(key))
				break;
		}
		JsonArray suppliers = o.getAsJsonArray("suppliers");
		JsonObject supplier = suppliers.size() > 0 ? suppliers.get(0).getAsJsonObject() : null;
		JsonObject r = new JsonObject();
		r.addProperty("icon", supplier == null ? null : s(supplier.getAsJsonArray("attachments_id").get(0).getAsJsonObject(), "raw_url"));
		r.addProperty("name", supplier == null ? "客服分配服务商" : s(supplier, "name"));
		r.addProperty("address", supplier == null ? "下单后由客服分配具体服务商" : s(supplier, "address"));
		r.addProperty("time", s(o, "update_time") != null ? s(o, "update_time") : s(o, "place_time"));
		r.addProperty("tip", status(key)[3]);
		r.addProperty("status", index);
		r.add("items", items);
		r.addProperty("order_status", s(o, "order_status_value"));
		r.addProperty("flow_code", key);
		return r;
	}

	private JsonArray refundProcess(Map<String, String> q) {
		return refunds(find(mOrders, "id", idParam(q, "order_id", true), "订单")).deepCopy();
	}

	/*************
	 * -- coupon package and times card orders (the current user's)
	 *************/

	/** form coupon_package_id (= the coupon package ware's product_id), supplier_id? */
	private JsonObject couponOrderCreate(Map<String, String> q) {
		Long packageId = idParam(q, "coupon_package_id", true);
		JsonObject ware = null;
		for (JsonObject w : mWares)
			if ("coupon_package".equals(s(w, "ware_type_code")) && w.get("product_id").getAsLong() == packageId)
				ware = w;
		if (ware == null)
			throw new ApiError(404, "券包不存在");
		Long supplierId = idParam(q, "supplier_id", false);
		double price = d(ware, "ware_mark_price");
		if (supplierId != null) {
			JsonObject prices = find(mSuppliers, "supplier_id", supplierId, "服务商").getAsJsonObject("ware_prices");
			if (prices.has(s(ware, "ware_id")))
				price = prices.get(s(ware, "ware_id")).getAsDouble();
		}
		long id = newId();
		JsonObject o = new JsonObject();
		o.addProperty("coupon_package_order_id", id);
		o.addProperty("coupon_package_order_number", "CP" + id);
		o.addProperty("coupon_package_id", packageId);
		o.addProperty("coupon_package_name", s(ware, "ware_name"));
		o.addProperty("price", price);
		o.addProperty("paid", false);
		o.addProperty("supplier_id", supplierId);
		o.addProperty("user_id", mCurrentUser);
		o.addProperty("create_time", now());
		mCouponOrders.add(o);
		return o.deepCopy();
	}

	private JsonObject couponOrderCharge(Map<String, String> q) {
		JsonObject o = find(mCouponOrders, "coupon_package_order_id", idParam(q, "coupon_package_order_id", true), "券包订单");
		if (o.get("paid").getAsBoolean())
			throw new ApiError(400, "订单已支付");
		return charge(d(o, "price"), formCharge(q), s(o, "coupon_package_order_number"));
	}

	/** form times_card_product_id */
	private JsonObject cardOrderCreate(Map<String, String> q) {
		JsonObject card = find(mTimesCards, "times_card_product_id", idParam(q, "times_card_product_id", true), "次卡");
		if (card.get("disabled").getAsBoolean())
			throw new ApiError(400, "该次卡已停售");
		long id = newId();
		JsonObject o = copy(card, "times_card_product_id", "times_card_product_name", "buy_amount", "send_amount",
				"total_price", "supplier_id");
		o.addProperty("times_card_order_id", id);
		o.addProperty("times_card_order_number", "TC" + id);
		o.addProperty("paid", false);
		o.addProperty("user_id", mCurrentUser);
		o.addProperty("create_time", now());
		mCardOrders.add(o);
		return o.deepCopy();
	}

	private JsonObject cardOrderCharge(Map<String, String> q) {
		JsonObject o = find(mCardOrders, "times_card_order_id", idParam(q, "times_card_order_id", true), "次卡订单");
		if (o.get("paid").getAsBoolean())
			throw new ApiError(400, "订单已支付");
		return charge(d(o, "total_price"), formCharge(q), s(o, "times_card_order_number"));
	}

	/*************
	 * -- rendering
	 *************/

	/** the stored order with its car, supplier, client, status text and amounts filled in */
	private JsonObject renderOrder(JsonObject o) {
		JsonObject r = o.deepCopy();
		r.remove("flow_pics");
		r.remove("location");
		JsonObject car = null;
		for (JsonObject c : mCars)
			if (c.get("id").getAsLong() == o.get("car_id").getAsLong())
				car = c;
		r.add("car", car == null ? JsonNull.INSTANCE : renderCar(car));
		JsonArray suppliers = new JsonArray();
		if (l(o, "supplier_id") != null) {
			JsonObject s = find(mSuppliers, "supplier_id", l(o, "supplier_id"), "服务商");
			JsonObject os = copy(s, "supplier_id", "address", "phone_number", "rating", "latitude", "longitude");
			os.add("name", s.get("supplier_name"));
			os.add("attachments_id", pics(s.getAsJsonArray("images")));
			suppliers.add(os);
		}
		r.add("suppliers", suppliers);
		JsonObject user = user(o.get("user_id").getAsLong());
		JsonObject client = new JsonObject();
		client.add("id", user.get("user_id"));
		client.addProperty("avatar_img", s(user, "avatar_img"));
		client.addProperty("phone_number", s(o, "phone_number") != null ? s(o, "phone_number") : s(user, "phone"));
		client.addProperty("name", s(o, "contact_name") != null ? s(o, "contact_name") : s(user, "name"));
		client.addProperty("gender", s(user, "gender"));
		client.add("location", o.has("location") ? o.get("location").deepCopy() : JsonNull.INSTANCE);
		r.add("client_basic", client);
		// 合计: 原项目 + 已同意或已确定的增项 + 优惠(负数)
		double total = d(o, "coupon_price");
		for (JsonElement e : o.getAsJsonArray("products"))
			total += d(e.getAsJsonObject(), "total_price");
		for (JsonElement e : o.getAsJsonArray("increase_products")) {
			int mode = e.getAsJsonObject().get("selection_mode").getAsInt();
			if (mode != 2 && mode != 4)
				total += d(e.getAsJsonObject(), "total_price");
		}
		total = round2(total);
		double paid = d(o, "paid_price");
		double notPaid = Math.max(0, round2(total - paid));
		r.addProperty("total_price", total);
		r.addProperty("not_paid_price", notPaid);
		r.addProperty("pay_status", notPaid <= 0 ? 1 : paid > 0 ? 3 : 2);
		r.addProperty("paid", notPaid <= 0);
		r.addProperty("order_status_value", status(s(o, "order_status_key"))[1]);
		return r;
	}

	private JsonObject renderCar(JsonObject c) {
		JsonObject r = c.deepCopy();
		String img = mSeed.get("default_brand_img").getAsString();
		for (JsonObject b : list("car_brands"))
			if (s(b, "name").equals(s(c, "brand")))
				img = s(b, "img");
		r.add("brand_img_url", pic(img));
		return r;
	}

	/** a Ping++-style charge for amount yuan (sent in fen) */
	private JsonObject charge(double amount, JsonObject req, String orderNo) {
		String channel = s(req, "channel") == null ? "alipay" : s(req, "channel");
		long created = System.currentTimeMillis() / 1000;
		String id = "ch_" + orderNo + "_" + newId();
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		r.addProperty("object", "charge");
		r.addProperty("created", created);
		r.addProperty("livemode", false);
		r.addProperty("paid", false);
		r.addProperty("refunded", false);
		r.addProperty("app", "app_yacapp");
		r.addProperty("channel", channel);
		r.addProperty("order_no", orderNo);
		r.addProperty("client_ip", "127.0.0.1");
		r.addProperty("amount", Math.round(amount * 100));
		r.addProperty("currency", "cny");
		r.addProperty("subject", s(req, "subject"));
		r.addProperty("body", s(req, "body"));
		r.add("extra", req.has("extra") && req.get("extra").isJsonObject() ? req.get("extra").deepCopy() : new JsonObject());
		r.addProperty("time_expire", created + 7200);
		JsonObject credential = new JsonObject();
		credential.addProperty("object", "credential");
		JsonObject pay = new JsonObject();
		pay.addProperty("orderInfo", "order_no=" + orderNo + "&amount=" + Math.round(amount * 100));
		credential.add(channel, pay);
		r.add("credential", credential);
		r.add("metadata", new JsonObject());
		return r;
	}

	private static JsonObject formCharge(Map<String, String> q) {
		JsonObject req = new JsonObject();
		for (String k : new String[] { "channel", "subject", "body" })
			req.addProperty(k, q.get(k));
		return req;
	}

	/*************
	 * -- helpers
	 *************/

	private JsonObject page(List<JsonObject> all, int page, int size) {
		if (size <= 0)
			size = 10;
		if (page <= 0)
			page = 1;
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			items.add(all.get(i).deepCopy());
		JsonObject r = new JsonObject();
		r.addProperty("cur_page", page);
		r.addProperty("total_page", (all.size() + size - 1) / size);
		r.addProperty("page_size", size);
		r.addProperty("total_size", all.size());
		r.add("items", items);
		return r;
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : mSeed.getAsJsonArray(name))
			list.add(e.getAsJsonObject());
		return list;
	}

	private JsonArray refunds(JsonObject order) {
		String id = s(order, "id");
		if (!mRefunds.has(id))
			mRefunds.add(id, new JsonArray());
		return mRefunds.getAsJsonArray(id);
	}

	private JsonObject user(Long id) {
		return find(mUsers, "user_id", id, "用户");
	}

	private void noteUser(String id) {
		if (id != null && id.matches("\\d+"))
			for (JsonObject u : mUsers)
				if (u.get("user_id").getAsLong() == Long.parseLong(id))
					mCurrentUser = Long.parseLong(id);
	}

	private static String[] status(String key) {
		for (String[] s : STATUSES)
			if (s[0].equals(key))
				return s;
		return null;
	}

	private static boolean serves(JsonObject supplier, long type) {
		for (JsonElement e : supplier.getAsJsonArray("service_types"))
			if (e.getAsLong() == type)
				return true;
		return false;
	}

	/** name and unit price (+ labour) of a product_type: service products, pick-up fees, ware products */
	private JsonObject catalogue(long type, JsonObject supplier) {
		List<JsonElement> all = new ArrayList<JsonElement>();
		for (Map.Entry<String, JsonElement> t : mServiceProducts.entrySet()) {
			for (JsonElement p : t.getValue().getAsJsonObject().getAsJsonArray("required_products"))
				all.add(p);
			for (JsonElement part : t.getValue().getAsJsonObject().getAsJsonArray("optional_products"))
				for (JsonElement p : part.getAsJsonObject().getAsJsonArray("products"))
					all.add(p);
		}
		for (JsonElement p : mSeed.getAsJsonArray("service_fees"))
			all.add(p);
		for (JsonElement p : all)
			if (p.getAsJsonObject().get("product_type").getAsLong() == type)
				return p.getAsJsonObject();
		for (JsonObject w : mWares) {
			JsonArray wp = w.getAsJsonArray("ware_products");
			for (JsonElement p : wp)
				if (p.getAsJsonObject().get("product_id").getAsLong() == type) {
					double price = d(p.getAsJsonObject(), "product_price");
					JsonObject prices = supplier == null ? null : supplier.getAsJsonObject("ware_prices");
					// a supplier's ware price: its first product carries what differs from the listed prices
					if (p == wp.get(0) && prices != null && prices.has(s(w, "ware_id"))) {
						price = prices.get(s(w, "ware_id")).getAsDouble();
						for (int i = 1; i < wp.size(); i++)
							price -= d(wp.get(i).getAsJsonObject(), "product_price");
					}
					JsonObject r = new JsonObject();
					r.add("product_name", p.getAsJsonObject().get("product_name"));
					r.addProperty("price", price);
					return r;
				}
		}
		return null;
	}

	private JsonObject find(List<JsonObject> list, String key, Long id, String what) {
		if (id != null)
			for (JsonObject o : list)
				if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsLong() == id)
					return o;
		throw new ApiError(404, what + "不存在: " + id);
	}

	private static JsonObject need(JsonObject body) {
		if (body == null)
			throw new ApiError(400, "请求内容不是JSON对象");
		return body;
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys)
			r.add(k, from.has(k) ? from.get(k).deepCopy() : JsonNull.INSTANCE);
		return r;
	}

	private static JsonObject pic(String url) {
		JsonObject p = new JsonObject();
		p.addProperty("raw_url", url);
		p.addProperty("original_url", url);
		p.addProperty("thumbnail_url", url == null ? null : url + "?imageView2/2/w/120");
		return p;
	}

	private static JsonArray pics(JsonArray urls) {
		JsonArray r = new JsonArray();
		for (JsonElement u : urls)
			r.add(pic(u.getAsString()));
		return r;
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray r = new JsonArray();
		for (JsonObject o : list)
			r.add(o);
		return r;
	}

	private static String plate(JsonObject licence) {
		return (s(licence, "province") == null ? "" : s(licence, "province")) + s(licence, "number");
	}

	/** meters between (lat, lng) and a supplier */
	private static double distance(double lat, double lng, JsonObject s) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(d(s, "latitude"));
		double dLa = la2 - la1, dLo = Math.toRadians(d(s, "longitude") - lng);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
	}

	private static double d(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
	}

	private static Long l(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** a numeric id parameter; "", "null" and absent count as not given */
	private static Long idParam(Map<String, String> q, String k, boolean required) {
		String v = q.get(k);
		if (v == null || v.trim().isEmpty() || "null".equals(v.trim())) {
			if (required)
				throw new ApiError(400, "缺少参数: " + k);
			return null;
		}
		return toId(v.trim(), k);
	}

	private static long toId(String v, String k) {
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new ApiError(400, "参数不正确: " + k + "=" + v);
		}
	}

	private static int intParam(Map<String, String> q, String k, int def) {
		Long v = idParam(q, k, false);
		return v == null ? def : v.intValue();
	}

	private static double dbl(Map<String, String> q, String k) {
		try {
			return q.get(k) == null ? 0 : Double.parseDouble(q.get(k));
		} catch (NumberFormatException e) {
			throw new ApiError(400, "参数不正确: " + k + "=" + q.get(k));
		}
	}

	private static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 68.0 → "68", 68.5 → "68.5" */
	private static String money(double v) {
		return new BigDecimal(String.valueOf(round2(v))).stripTrailingZeros().toPlainString();
	}

	private long newId() {
		return mNextId++;
	}

	/** "yyyy-MM-dd HH:mm:ss", Beijing time */
	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date());
	}
}
