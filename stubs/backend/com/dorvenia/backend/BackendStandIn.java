/*
 * Stand-in for the SDK's server, which cannot be had here (see README). It answers the JSON POSTs
 * that URLMapper's paths name and the GET of the config that ConfigHandler fetches, on 127.0.0.1
 * with a free port, keeps its accounts in memory and computes every answer from the request and a
 * catalogue file (stubs/backend/catalogue.json).
 * Paid plans are not bought: they are taken from the kitty, which only the test payin fills.
 */
package com.dorvenia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class BackendStandIn {
	private static final int MAX_UNITS = Integer.MAX_VALUE;

	private final Gson gson = new Gson();
	private final JsonObject catalogue;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private long clock;

	private static class Account {
		String identifier;
		String credentials;
		JsonElement profile;
		long version;
		/** Plan ids per app id. */
		final Map<String, Set<String>> plans = new HashMap<String, Set<String>>();
		final Map<String, Double> kitty = new LinkedHashMap<String, Double>();
		final List<Event> events = new ArrayList<Event>();
	}

	private static class Event {
		String appId;
		String productId;
		long units;
		long time;
	}

	private static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public BackendStandIn(Path catalogueFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(catalogueFile, StandardCharsets.UTF_8)) {
			catalogue = gson.fromJson(reader, JsonObject.class);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The prefix that a config's prodUrl names. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject reply;
		try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonObject request = gson.fromJson(reader, JsonObject.class);
			synchronized (this) {
				reply = answer(exchange.getRequestURI().getPath(), request == null ? new JsonObject() : request);
			}
		} catch (Failure f) {
			reply = new JsonObject();
			reply.addProperty("status", 1);
			reply.addProperty("errorCode", f.code);
			reply.addProperty("message", f.getMessage());
		} catch (RuntimeException e) {
			reply = new JsonObject();
			reply.addProperty("status", 1);
			reply.addProperty("errorCode", 100);
			reply.addProperty("message", "Bad request: " + e);
		}
		int httpStatus = reply == null ? 404 : 200;
		byte[] body = (reply == null ? "{}" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(httpStatus, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject answer(String path, JsonObject request) throws Failure {
		JsonObject auth = object(request, "authentication");
		JsonObject body = object(request, "request");
		JsonObject context = object(request, "context");
		JsonObject response = new JsonObject();
		switch (path) {
		case "/auth/preauth/register":
			register(auth, body, response);
			return success(response);
		case "/auth/preauth/login":
			login(auth, response);
			return success(response);
		case "/auth/preauth/blsettings":
			return config();
		default:
			if (!path.startsWith("/api/")) {
				return null;
			}
		}

		Account account = sessions.get(string(context, "sessionKey"));
		if (account == null) {
			throw new Failure(1102, "Session invalid or expired");
		}
		switch (path) {
		case "/api/user/appAuth":
			appAuth(object(body, "appAuth"), response);
			break;
		case "/api/user/appsSync":
			appsSync(account, context, response);
			break;
		case "/api/user/plan":
			registerPlan(account, context, object(body, "registerPlan"));
			break;
		case "/api/user/availableUnits":
			availableUnits(account, response);
			break;
		case "/api/user/consume":
		case "/api/user/procure":
			record(account, object(body, "events"));
			break;
		case "/api/user/credit":
			credit(account, object(body, "creditTransaction"));
			break;
		case "/api/user/balance":
			JsonArray balances = new JsonArray();
			for (Map.Entry<String, Double> entry : account.kitty.entrySet()) {
				JsonObject balance = new JsonObject();
				balance.addProperty("currency", entry.getKey());
				balance.addProperty("amount", entry.getValue());
				balances.add(balance);
			}
			response.add("balances", balances);
			break;
		case "/api/user/payinSkus":
			JsonObject payin = find(catalogue.getAsJsonArray("payins"), "payinId", string(context, "payinId"));
			response.add("payinSkus", payin == null ? new JsonArray() : payin.getAsJsonArray("skus"));
			break;
		case "/api/user/analytics":
			analytics(account, response);
			break;
		case "/api/user/transactions":
			transactions(account, context, object(body, "transactionQuery"), response);
			break;
		case "/api/user/apps":
			response.add("userApps", apps(account, null));
			break;
		case "/api/user/newApps":
			response.add("newApps", apps(account, "new"));
			break;
		case "/api/user/trendingApps":
			response.add("trendingApps", apps(account, "trending"));
			break;
		case "/api/user/recommendedApps":
			response.add("recommendedApps", apps(account, "recommended"));
			break;
		case "/api/user/initApp":
			break;
		default:
			return null;
		}
		response.addProperty("lastUpdate", account.version);
		return success(response);
	}

	/** The config in ConfigHandler's form: this server as prodUrl, the catalogue's payins and urls. */
	private JsonObject config() {
		JsonObject sdk = new JsonObject();
		sdk.addProperty("prodUrl", getUrl());
		JsonArray payins = new JsonArray();
		for (JsonElement element : catalogue.getAsJsonArray("payins")) {
			JsonObject payin = new JsonObject();
			payin.addProperty("payinId", string(element.getAsJsonObject(), "payinId"));
			payin.addProperty("funder", string(element.getAsJsonObject(), "funder"));
			payins.add(payin);
		}
		JsonObject app = new JsonObject();
		app.add("payins", payins);
		app.add("urls", catalogue.get("urls"));
		JsonObject config = new JsonObject();
		config.add("appSDK", sdk);
		config.add("app", app);
		return config;
	}

	private void register(JsonObject auth, JsonObject body, JsonObject response) throws Failure {
		String identifier = string(auth, "identifier");
		if (identifier == null) {
			throw new Failure(102, "No identifier");
		}
		Account account = accounts.get(identifier);
		if (account != null && !"guest".equals(string(auth, "mode"))) {
			throw new Failure(1202, "Account already registered: " + identifier);
		}
		if (account == null) {
			account = new Account();
			account.identifier = identifier;
			account.credentials = string(auth, "credentials");
			account.profile = body.get("userProfile");
			account.version = ++clock;
			accounts.put(identifier, account);
		}
		response.add("session", newSession(account));
	}

	private void login(JsonObject auth, JsonObject response) throws Failure {
		Account account = accounts.get(string(auth, "identifier"));
		if (account == null) {
			throw new Failure(1205, "Account does not exist");
		}
		String credentials = string(auth, "credentials");
		if (account.credentials == null ? credentials != null : !account.credentials.equals(credentials)) {
			throw new Failure(1002, "Login failed: wrong credentials");
		}
		response.add("session", newSession(account));
		response.add("userProfile", account.profile);
	}

	private JsonObject newSession(Account account) {
		String sessionKey = new BigInteger(130, random).toString(32);
		sessions.put(sessionKey, account);
		JsonObject session = new JsonObject();
		session.addProperty("accountId", account.identifier);
		session.addProperty("sessionKey", sessionKey);
		return session;
	}

	private void appAuth(JsonObject appAuth, JsonObject response) throws Failure {
		String digest = string(appAuth, "appKeyDigest");
		JsonObject app = find(catalogue.getAsJsonArray("apps"), "appKeyDigest", digest);
		if (app == null || !string(app, "packageName").equals(string(appAuth, "packageName"))) {
			throw new Failure(1404, "App key invalid");
		}
		JsonObject answer = new JsonObject();
		for (String field : new String[] { "developerId", "appId", "storeId", "appKeyDigest" }) {
			answer.addProperty(field, string(app, field));
		}
		answer.addProperty("enableForTest", app.get("enableForTest").getAsBoolean());
		answer.addProperty("challengeSignature", sha1(string(appAuth, "challengePayload") + digest));
		response.add("appAuth", answer);
	}

	private void appsSync(Account account, JsonObject context, JsonObject response) throws Failure {
		JsonObject app = app(string(context, "appId"));
		String productId = string(context, "productId");
		Set<String> subscribed = subscriptions(account, string(app, "appId"));
		JsonArray products = new JsonArray();
		Set<String> linked = new LinkedHashSet<String>();
		for (JsonElement element : app.getAsJsonArray("products")) {
			JsonObject product = element.getAsJsonObject();
			if (productId != null && !productId.equals(string(product, "id"))) {
				continue;
			}
			JsonObject copy = new JsonObject();
			copy.addProperty("id", string(product, "id"));
			copy.add("plans", product.get("plans"));
			products.add(copy);
			for (JsonElement link : product.getAsJsonArray("plans")) {
				linked.add(string(link.getAsJsonObject(), "id"));
			}
		}
		JsonArray plans = new JsonArray();
		for (JsonElement element : app.getAsJsonArray("plans")) {
			JsonObject plan = element.getAsJsonObject();
			if (!linked.contains(string(plan, "id"))) {
				continue;
			}
			JsonObject info = new JsonObject();
			for (String field : new String[] { "id", "name", "description", "planType" }) {
				info.addProperty(field, string(plan, field));
			}
			info.addProperty("enabledForUser", subscribed.contains(string(plan, "id")));
			plans.add(info);
		}
		JsonObject appPlans = new JsonObject();
		appPlans.add("planInfo", plans);
		appPlans.add("product", products);
		response.add("appPlans", appPlans);
	}

	private void registerPlan(Account account, JsonObject context, JsonObject registerPlan) throws Failure {
		JsonObject app = app(string(context, "appId"));
		List<String> subscribe = strings(registerPlan, "subscribePlans");
		List<String> unsubscribe = strings(registerPlan, "unsubscribePlans");
		double cost = 0;
		String currency = null;
		for (String planId : subscribe) {
			JsonObject plan = plan(app, planId);
			if ("paid".equals(string(plan, "planType"))) {
				cost += plan.get("price").getAsDouble();
				currency = string(plan, "currency");
			}
		}
		for (String planId : unsubscribe) {
			plan(app, planId);
		}
		if (currency != null) {
			double held = account.kitty.getOrDefault(currency, 0.0);
			if (held < cost) {
				throw new Failure(1602, "Insufficient balance: topup your kitty");
			}
			account.kitty.put(currency, held - cost);
		}
		Set<String> subscribed = subscriptions(account, string(app, "appId"));
		subscribed.removeAll(unsubscribe);
		subscribed.addAll(subscribe);
		account.version = ++clock;
	}

	private void availableUnits(Account account, JsonObject response) throws Failure {
		JsonArray units = new JsonArray();
		for (Map.Entry<String, Set<String>> entry : account.plans.entrySet()) {
			JsonObject app = app(entry.getKey());
			for (String planId : entry.getValue()) {
				JsonObject plan = plan(app, planId);
				String type = string(plan, "planType");
				for (JsonElement element : app.getAsJsonArray("products")) {
					JsonObject product = element.getAsJsonObject();
					if (find(product.getAsJsonArray("plans"), "id", planId) == null) {
						continue;
					}
					long left = Math.max(0, plan.get("units").getAsLong() - consumed(account, entry.getKey(), string(product, "id"), 0, Long.MAX_VALUE));
					JsonObject unit = new JsonObject();
					for (String field : new String[] { "developerId", "appId", "storeId" }) {
						unit.addProperty(field, string(app, field));
					}
					unit.addProperty("productId", string(product, "id"));
					unit.addProperty("creditUnits", "free".equals(type) ? MAX_UNITS : "trial".equals(type) ? left : 0);
					unit.addProperty("paidUnits", "paid".equals(type) ? left : 0);
					unit.addProperty("planRemainingUnits", "free".equals(type) ? MAX_UNITS : left);
					unit.addProperty("maxAllowedUnits", 0);
					unit.addProperty("trackerCookie", account.identifier + "/" + planId);
					units.add(unit);
				}
			}
		}
		response.add("availableUnits", units);
	}

	private void record(Account account, JsonObject events) {
		for (JsonElement element : events.getAsJsonArray("event")) {
			JsonObject consumeEvent = element.getAsJsonObject();
			Event event = new Event();
			event.appId = string(consumeEvent, "appId");
			event.productId = string(consumeEvent, "productId");
			event.units = consumeEvent.get("consumedUnits").getAsLong();
			event.time = parseTime(string(consumeEvent, "eventTime"), System.currentTimeMillis());
			account.events.add(event);
		}
	}

	private void credit(Account account, JsonObject transaction) throws Failure {
		JsonObject payin = find(catalogue.getAsJsonArray("payins"), "payinId", string(transaction, "payinId"));
		JsonObject sku = payin == null ? null : find(payin.getAsJsonArray("skus"), "skuId", string(transaction, "skuId"));
		if (sku == null || !"test".equals(string(payin, "funder"))) {
			throw new Failure(1903, "Topup rejected");
		}
		String currency = string(sku, "currency");
		account.kitty.put(currency, account.kitty.getOrDefault(currency, 0.0) + sku.get("amount").getAsDouble());
		account.version = ++clock;
	}

	private void analytics(Account account, JsonObject response) {
		Map<String, Long> perApp = new LinkedHashMap<String, Long>();
		for (Event event : account.events) {
			perApp.put(event.appId, perApp.getOrDefault(event.appId, 0L) + event.units);
		}
		JsonArray summary = new JsonArray();
		for (Map.Entry<String, Long> entry : perApp.entrySet()) {
			JsonObject usage = new JsonObject();
			usage.addProperty("appId", entry.getKey());
			usage.addProperty("consumedUnits", entry.getValue());
			summary.add(usage);
		}
		response.add("analyticsSummary", summary);
	}

	private void transactions(Account account, JsonObject context, JsonObject query, JsonObject response) throws Failure {
		String appId = string(context, "appId");
		String productId = string(context, "productId");
		long units = consumed(account, appId, productId, parseTime(string(query, "start"), 0), parseTime(string(query, "end"), Long.MAX_VALUE));
		JsonArray list = new JsonArray();
		if (units > 0) {
			JsonObject product = find(app(appId).getAsJsonArray("products"), "id", productId);
			JsonObject usage = new JsonObject();
			usage.addProperty("appId", appId);
			usage.addProperty("productId", productId);
			usage.addProperty("consumedUnits", units);
			usage.addProperty("chargeAmount", product == null ? 0 : (float) (units * product.get("rate").getAsDouble()));
			list.add(usage);
		}
		JsonObject summary = new JsonObject();
		summary.add("transactions", list);
		response.add("transactionSummary", summary);
	}

	private JsonArray apps(Account account, String listName) {
		JsonArray apps = new JsonArray();
		for (JsonElement element : catalogue.getAsJsonArray("apps")) {
			JsonObject app = element.getAsJsonObject();
			if (listName != null && !strings(app, "lists").contains(listName)) {
				continue;
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("appId", string(app, "appId"));
			entry.addProperty("developerId", string(app, "developerId"));
			entry.addProperty("subscribed", !subscriptions(account, string(app, "appId")).isEmpty());
			apps.add(entry);
		}
		return apps;
	}

	private long consumed(Account account, String appId, String productId, long from, long to) {
		long units = 0;
		for (Event event : account.events) {
			if (event.appId.equals(appId) && event.productId.equals(productId) && event.time >= from && event.time <= to) {
				units += event.units;
			}
		}
		return units;
	}

	private Set<String> subscriptions(Account account, String appId) {
		return account.plans.computeIfAbsent(appId, k -> new LinkedHashSet<String>());
	}

	private JsonObject app(String appId) throws Failure {
		JsonObject app = find(catalogue.getAsJsonArray("apps"), "appId", appId);
		if (app == null) {
			throw new Failure(1301, "App not valid: " + appId);
		}
		return app;
	}

	private JsonObject plan(JsonObject app, String planId) throws Failure {
		JsonObject plan = find(app.getAsJsonArray("plans"), "id", planId);
		if (plan == null) {
			throw new Failure(1801, "Plan not valid: " + planId);
		}
		return plan;
	}

	private static JsonObject success(JsonObject response) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", 0);
		reply.add("response", response);
		return reply;
	}

	private static JsonObject find(JsonArray array, String field, String value) {
		for (JsonElement element : array) {
			if (value != null && value.equals(string(element.getAsJsonObject(), field))) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject object(JsonObject parent, String field) {
		JsonElement element = parent == null ? null : parent.get(field);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	private static String string(JsonObject parent, String field) {
		JsonElement element = parent.get(field);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static List<String> strings(JsonObject parent, String field) {
		List<String> values = new ArrayList<String>();
		JsonElement element = parent.get(field);
		if (element != null && element.isJsonArray()) {
			for (JsonElement value : element.getAsJsonArray()) {
				values.add(value.getAsString());
			}
		}
		return values;
	}

	private static long parseTime(String utc, long otherwise) {
		if (utc == null) {
			return otherwise;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(utc).getTime();
		} catch (ParseException e) {
			return otherwise;
		}
	}

	private static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
