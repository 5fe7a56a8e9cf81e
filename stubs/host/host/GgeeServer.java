// Stand-in for the GGee platform server (sign-in, access token, user, coins, items, purchases) that
// com.norratro.Network, SessionHelper, GgeeUser and WebApiImpl talk to. A small working replacement:
// in-memory state, catalogue from ggee-catalogue.json, answers computed from what it is sent.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GGee server on localhost:18080 (manifest meta-data com.norratro.ggee.SERVER_URL).
 * <p>Paths: POST game/session.create (device_id), and under game/1.0.0/api/: auth.getAccessToken
 * (session_id), user.getOnUser, and every path WebApiImpl builds. Parameters are form-encoded (query
 * string or POST body). API calls authenticate with access_token, or with session_id where the
 * client sends one (social calls; coin.purchaseComplete also checks app_id).
 * <p>JSON answers carry "result"; on failure "error" with a code: S1 unknown token/session,
 * B7 not enough coins, B8 balance limit exceeded, P63 unknown item, P64 unknown coin pack,
 * P65 unknown payment id, P66 payment id already used, P67 payment id issued for another item or
 * user, P68 store order already registered, P69 wrong app id, P71 missing parameter.
 * The two XML paths (item.isPurchased, item.getItemPaymentHistory) answer HTTP 401 to an unknown
 * token and otherwise compact XML (no whitespace between tags) with the tags the parsers read.
 */
public final class GgeeServer {

    public static final int PORT = 18080;
    private static final String API = "/game/1.0.0/api/";

    /** One user: created on a device's first sign-in. */
    private static final class User {
        final String uid, nickname;
        final List<Order> orders = new ArrayList<>();
        int balance;

        User(String uid, String nickname) {
            this.uid = uid;
            this.nickname = nickname;
        }
    }

    /** An item bought: the payment id it was bought under. */
    private static final class Order {
        final String paymentId, date;
        final Item item;

        Order(String paymentId, Item item, String date) {
            this.paymentId = paymentId;
            this.item = item;
            this.date = date;
        }
    }

    /** A payment id issued by item.getPaymentId. */
    private static final class Payment {
        final User user;
        final Item item;
        boolean used;

        Payment(User user, Item item) {
            this.user = user;
            this.item = item;
        }
    }

    /** A catalogue item: its price in coins and the coin pack that pays for it. */
    private static final class Item {
        final String code, name;
        final int id, price, coinId;

        Item(JSONObject o) throws JSONException {
            code = o.getString("item_code");
            id = o.getInt("item_id");
            name = o.getString("name");
            price = o.getInt("price");
            coinId = o.getInt("coin_id");
        }
    }

    /** A failure answered as {"result":false,"error":code}. */
    private static final class ApiError extends Exception {
        ApiError(String code) {
            super(code);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String appId;
    private final int balanceLimit;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<Integer, Integer> coinPacks = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();      // session id -> device id
    private final Map<String, String> sessionTokens = new HashMap<>(); // session id -> token
    private final Map<String, String> tokens = new HashMap<>();        // token -> session id
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Set<String> orderIds = new HashSet<>();
    private final Set<String> startedTransactions = new HashSet<>();
    private final Map<String, String> registeredOrders = new HashMap<>();
    private final List<String> errorReports = new ArrayList<>();
    private final Map<String, Integer> failNext = new HashMap<>();
    private final Map<String, String> rawNext = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private int serial;

    private GgeeServer() throws IOException, JSONException {
        JSONObject cat;
        try (InputStream in = GgeeServer.class.getResourceAsStream("ggee-catalogue.json")) {
            cat = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        appId = cat.getString("app_id");
        balanceLimit = cat.getInt("balance_limit");
        JSONArray list = cat.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            Item item = new Item(list.getJSONObject(i));
            items.put(item.code, item);
        }
        list = cat.getJSONArray("coins");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            coinPacks.put(c.getInt("coin_id"), c.getInt("amount"));
        }
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Listens on localhost:18080 with a fresh state (no sessions, users, payments). */
    public static GgeeServer start() throws IOException {
        try {
            GgeeServer server = new GgeeServer();
            server.http.start();
            return server;
        } catch (JSONException e) {
            throw new IOException("bad ggee-catalogue.json", e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- test controls: each affects only the next request to that path ("item.getInfo" or a
    // full path such as "game/session.create") ----

    public synchronized void failNext(String path, int httpStatus) {
        failNext.put(key(path), httpStatus);
    }

    public synchronized void rawNext(String path, String body) {
        rawNext.put(key(path), body);
    }

    // ---- readers ----

    /** Coin balance of a user, -1 for an unknown uid. */
    public synchronized int coinBalance(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? -1 : u.balance;
    }

    /** The uid of the user signed in from a device, or null. */
    public synchronized String uidForDevice(String deviceId) {
        User u = usersByDevice.get(deviceId);
        return u == null ? null : u.uid;
    }

    /** Item codes a user bought, oldest first. */
    public synchronized List<String> purchases(String uid) {
        List<String> codes = new ArrayList<>();
        User u = usersByUid.get(uid);
        if (u != null) {
            for (Order o : u.orders) {
                codes.add(o.item.code);
            }
        }
        return codes;
    }

    /** Payment ids issued to a user, oldest first. */
    public synchronized List<String> paymentIds(String uid) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Payment> e : payments.entrySet()) {
            if (e.getValue().user.uid.equals(uid)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** Parameters of the last request to a path, or null. */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(key(path));
    }

    // ---- HTTP ----

    private static String key(String path) {
        int i = path.indexOf("/api/");
        String k = i >= 0 ? path.substring(i + 5) : path;
        return k.startsWith("/") ? k.substring(1) : k;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                String k = key(path);
                lastParams.put(k, p);
                Integer fail = failNext.remove(k);
                String raw = rawNext.remove(k);
                if (fail != null) {
                    status = fail;
                    body = "HTTP " + fail;
                    type = "text/plain";
                } else if (raw != null) {
                    body = raw;
                } else if (path.equals("/game/session.create")) {
                    body = answer(() -> sessionCreate(p));
                } else if (path.startsWith(API + "item.isPurchased")
                        || path.startsWith(API + "item.getItemPaymentHistory")) {
                    User u = userOrNull(p);
                    type = "text/xml; charset=utf-8";
                    if (u == null) {
                        status = HttpURLConnection.HTTP_UNAUTHORIZED;
                        body = "unknown token";
                    } else {
                        body = path.endsWith("isPurchased") ? isPurchased(u, p) : history(u, p);
                    }
                } else if (path.startsWith(API)) {
                    body = answer(() -> api(path.substring(API.length()), p));
                } else {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    body = "no such path: " + path;
                    type = "text/plain";
                }
            }
        } catch (RuntimeException e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = String.valueOf(e);
            type = "text/plain";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private interface Call {
        JSONObject run() throws ApiError, JSONException;
    }

    private static String answer(Call call) {
        try {
            return call.run().put("result", true).toString();
        } catch (ApiError e) {
            return "{\"result\":false,\"error\":\"" + e.getMessage() + "\"}";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject api(String name, Map<String, String> p) throws ApiError, JSONException {
        if (name.equals("auth.getAccessToken")) {
            return accessToken(p);
        }
        if (name.startsWith("mycard/register/")) {
            String[] parts = name.split("/");
            return myCardRegister(known(userOrNull(p)), parts.length > 2 ? parts[2] : "",
                    parts.length > 3 ? parts[3] : "", p);
        }
        if (name.equals("coin.purchaseComplete") || name.equals("v3.coin.purchaseComplete")) {
            // the app id comes in the token slot, the user from the session
            if (!appId.equals(p.get("app_id"))) {
                throw new ApiError("P69");
            }
            return chargeCoins(known(userOfSession(p.get("session_id"))), p);
        }
        User u = known(userOrNull(p));
        switch (name) {
            case "user.getOnUser":
                return new JSONObject().put("count", 1).put("users", new JSONArray()
                        .put(new JSONObject().put("uid", u.uid).put("nickname", u.nickname)));
            case "user.getCoinBalance":
                return balance(u);
            case "item.getList":
                return itemList(u);
            case "item.getInfo":
                return itemJson(item(required(p, "item_code")), new JSONObject());
            case "item.getPaymentId":
                return paymentId(u, item(required(p, "item_code")));
            case "coin.getList":
                return coinList();
            case "purchase.getOptions":
                return balance(u).put("balance_limit", balanceLimit)
                        .put("coin_purchasable", u.balance < balanceLimit);
            case "purchase.coinPurchaseStart":
                if (!startedTransactions.add(u.uid + "/" + required(p, "transaction_id"))) {
                    throw new ApiError("P68");
                }
                return new JSONObject().put("transaction_id", p.get("transaction_id"));
            case "purchase.itemPurchaseComplete":
                return buyItem(u, p, false);
            case "purchase.itemCoinPurchaseComplete":
            case "v3.purchase.itemCoinPurchaseComplete":
                return buyItem(u, p, true);
            case "purchase.coinPurchaseComplete":
            case "v3.purchase.coinPurchaseComplete":
                return chargeCoins(u, p);
            case "v3.purchase.getInAppKey":
                if (!appId.equals(p.get("app_id"))) {
                    throw new ApiError("P69");
                }
                return new JSONObject().put("app_key", appKey());
            case "v3.purchase.registPurchaseInfo": {
                int coinId = coinOfProduct(required(p, "product_id"));
                String order = required(p, "order_id");
                if (registeredOrders.containsKey(order)) {
                    throw new ApiError("P68");
                }
                registeredOrders.put(order, u.uid);
                return new JSONObject().put("order_id", order).put("coin_id", coinId);
            }
            case "v3.purchase.consumePurchaseError":
                errorReports.add(u.uid + " " + p.get("order_id") + " " + p.get("error_code"));
                return new JSONObject().put("reports", errorReports.size());
            default:
                throw new ApiError("P71");
        }
    }

    // ---- sign-in ----

    private JSONObject sessionCreate(Map<String, String> p) throws ApiError, JSONException {
        String device = required(p, "device_id");
        if (!usersByDevice.containsKey(device)) {
            int n = usersByDevice.size() + 1;
            User u = new User(String.format("%08d", 10000000 + n * 7919), "player" + n);
            usersByDevice.put(device, u);
            usersByUid.put(u.uid, u);
        }
        String session = "s" + hex(device + "/" + (++serial)).substring(0, 24);
        sessions.put(session, device);
        return new JSONObject().put("session_id", session);
    }

    private JSONObject accessToken(Map<String, String> p) throws ApiError, JSONException {
        String session = p.get("session_id");
        if (session == null || !sessions.containsKey(session)) {
            throw new ApiError("S1");
        }
        String token = sessionTokens.get(session);
        if (token == null) {
            token = hex("token/" + session + "/" + (++serial)).substring(0, 32);
            sessionTokens.put(session, token);
            tokens.put(token, session);
        }
        return new JSONObject().put("access_token", token);
    }

    /** The user of an access token, or of a session id where no token is sent; null if unknown. */
    private User userOrNull(Map<String, String> p) {
        return userOfSession(p.containsKey("access_token") ? tokens.get(p.get("access_token")) : p.get("session_id"));
    }

    private User userOfSession(String session) {
        String device = session == null ? null : sessions.get(session);
        return device == null ? null : usersByDevice.get(device);
    }

    private static User known(User u) throws ApiError {
        if (u == null) {
            throw new ApiError("S1");
        }
        return u;
    }

    // ---- coins and items ----

    private JSONObject balance(User u) throws JSONException {
        return new JSONObject().put("coin_balance", u.balance);
    }

    private Item item(String code) throws ApiError {
        Item item = items.get(code);
        if (item == null) {
            throw new ApiError("P63");
        }
        return item;
    }

    private int packAmount(String coinId) throws ApiError {
        Integer amount = null;
        try {
            amount = coinPacks.get(Integer.parseInt(coinId));
        } catch (NumberFormatException e) {
            // falls to P64
        }
        if (amount == null) {
            throw new ApiError("P64");
        }
        return amount;
    }

    /** A store product id is appId + "_gcoin_" + coin id. */
    private int coinOfProduct(String productId) throws ApiError {
        String prefix = appId + "_gcoin_";
        if (!productId.startsWith(prefix)) {
            throw new ApiError("P64");
        }
        packAmount(productId.substring(prefix.length()));
        return Integer.parseInt(productId.substring(prefix.length()));
    }

    /** The item and the coin pack that pays for it, in the form PurchaseTracker reads. */
    private JSONObject itemJson(Item item, JSONObject o) throws JSONException, ApiError {
        o.put("item", new JSONObject().put("itemId", item.id).put("code", item.code)
                .put("name", item.name).put("coinQuantity", item.price));
        return o.put("coin", new JSONObject().put("id", item.coinId)
                .put("quantity", packAmount(String.valueOf(item.coinId))));
    }

    private JSONObject itemList(User u) throws JSONException {
        Map<Item, Integer> owned = new LinkedHashMap<>();
        for (Order o : u.orders) {
            owned.merge(o.item, 1, Integer::sum);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Item, Integer> e : owned.entrySet()) {
            list.put(new JSONObject().put("code", e.getKey().code).put("itemId", e.getKey().id)
                    .put("name", e.getKey().name).put("quantity", e.getValue()));
        }
        return new JSONObject().put("count", list.length()).put("items", list);
    }

    private JSONObject coinList() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> e : coinPacks.entrySet()) {
            list.put(new JSONObject().put("id", e.getKey()).put("quantity", e.getValue())
                    .put("product_id", appId + "_gcoin_" + e.getKey()));
        }
        return new JSONObject().put("count", list.length()).put("coins", list);
    }

    private JSONObject paymentId(User u, Item item) throws JSONException {
        String id = "GP" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + String.format("%06d", ++serial) + u.uid.substring(4);
        payments.put(id, new Payment(u, item));
        return new JSONObject().put("payment_id", id);
    }

    /** Checks a store order id: each may be registered once. */
    private void checkOrder(Map<String, String> p) throws ApiError {
        if (orderIds.contains(p.get("order_id"))) {
            throw new ApiError("P68");
        }
    }

    private void recordOrder(Map<String, String> p) {
        if (p.get("order_id") != null && !p.get("order_id").isEmpty()) {
            orderIds.add(p.get("order_id"));
        }
    }

    /** Credits a bought coin pack. */
    private JSONObject chargeCoins(User u, Map<String, String> p) throws ApiError, JSONException {
        int amount = packAmount(required(p, "coin_id"));
        checkOrder(p);
        if (u.balance + amount > balanceLimit) {
            throw new ApiError("B8");
        }
        recordOrder(p);
        u.balance += amount;
        return balance(u).put("coin_id", Integer.parseInt(p.get("coin_id"))).put("quantity", amount);
    }

    /**
     * Completes an item purchase under a payment id: with coinPack the coin pack bought from the
     * store is credited first (only credited when charge_coin_only is true), then the item's price
     * is spent and the purchase recorded.
     */
    private JSONObject buyItem(User u, Map<String, String> p, boolean coinPack)
            throws ApiError, JSONException {
        Item item = item(required(p, "item_code"));
        Payment pay = payments.get(required(p, "payment_id"));
        if (pay == null) {
            throw new ApiError("P65");
        }
        if (pay.used) {
            throw new ApiError("P66");
        }
        if (pay.user != u || pay.item != item) {
            throw new ApiError("P67");
        }
        int credit = 0;
        if (coinPack) {
            credit = packAmount(required(p, "coin_id"));
            checkOrder(p);
        }
        boolean coinOnly = coinPack && Boolean.parseBoolean(p.get("charge_coin_only"));
        int after = u.balance + credit - (coinOnly ? 0 : item.price);
        if (after < 0) {
            throw new ApiError("B7");
        }
        if (after > balanceLimit) {
            throw new ApiError("B8");
        }
        pay.used = true;
        recordOrder(p);
        u.balance = after;
        if (!coinOnly) {
            u.orders.add(new Order(p.get("payment_id"), item,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        return itemJson(item, balance(u)).put("payment_id", p.get("payment_id"));
    }

    private JSONObject myCardRegister(User u, String app, String coinId, Map<String, String> p)
            throws ApiError, JSONException {
        if (!appId.equals(app)) {
            throw new ApiError("P69");
        }
        int amount = packAmount(coinId);
        String trade = "MC" + String.format("%06d", ++serial);
        return new JSONObject().put("trade_id", trade).put("uid", u.uid).put("quantity", amount)
                .put("test", Boolean.parseBoolean(p.get("test")));
    }

    private String appKey() {
        return Base64.getEncoder().encodeToString(hex("in-app-key/" + appId).getBytes(StandardCharsets.US_ASCII));
    }

    // ---- XML ----

    /** code: a payment id of the user, or an item code (its latest purchase). */
    private String isPurchased(User u, Map<String, String> p) {
        String code = p.get("code");
        Order found = null;
        for (Order o : u.orders) {
            if (o.paymentId.equals(code) || o.item.code.equals(code)) {
                found = o;
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        sb.append("<purchased>").append(found != null).append("</purchased>");
        if (found != null) {
            sb.append("<itemCode>").append(found.item.code).append("</itemCode>");
            sb.append("<orderDate>").append(found.date).append("</orderDate>");
        }
        return sb.append("</response>").toString();
    }

    /** Newest first; item_code filters by item, count limits the number. */
    private String history(User u, Map<String, String> p) {
        String code = p.get("item_code");
        int max = Integer.MAX_VALUE;
        try {
            max = Integer.parseInt(p.get("count"));
        } catch (NumberFormatException e) {
            // no limit
        }
        List<Order> list = new ArrayList<>();
        for (int i = u.orders.size() - 1; i >= 0 && list.size() < max; i--) {
            Order o = u.orders.get(i);
            if (code == null || code.isEmpty() || o.item.code.equals(code)) {
                list.add(o);
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        sb.append("<itemOrdersCount>").append(list.size()).append("</itemOrdersCount><ItemOrders>");
        for (Order o : list) {
            sb.append("<ItemOrder><orderNo>").append(o.paymentId).append("</orderNo><orderDate>")
                    .append(o.date).append("</orderDate><orderQuantity>1</orderQuantity>")
                    .append("<purchased>true</purchased></ItemOrder>");
        }
        return sb.append("</ItemOrders></response>").toString();
    }

    // ---- helpers ----

    private static String required(Map<String, String> p, String name) throws ApiError {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError("P71");
        }
        return v;
    }

    /** Reads form-encoded parameters (also used by TrackingServer). */
    static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
