/*
 * The replacement server: a stand-in for the courier's HTTP server, used by the app's tests and
 * runs. HTTP, routing, the wire format, sessions and the in-memory store live here; the
 * handlers are in AccountMethods, ProfileMethods and OrderMethods.
 *
 * Router: POST /jandt-app-ifd-web/router.do, form fields method, format, v, data
 * ({"parameter":"<JSON text>"}) and sessionid. Reply: HTTP 200
 * {"success":bool,"code":int,"desc":"...","data":"<JSON text or empty>"}.
 *
 * Failure codes used:
 *   400 bad request (unknown method, unreadable data, bad id)
 *   401 a required field is missing or out of range
 *   402 not found (order, contact, drop point)
 *   410 wrong security code (none issued for that number, or a different one)
 *   411 wrong account or password (login; the old password in cus.changePassword)
 *   412 phone number already registered
 *   413 username already taken
 *   414 phone number not registered
 *   415 e-mail address not registered
 *   417 e-mail address already used by another account
 *   418 username already set (it can be set only once)
 *   419 the order's state does not allow this (cancel, rating, courier scan)
 *   500 server error
 *   4170 missing or unknown session (auth methods)
 * Tracking endpoint (/jandt-khm-api/api/track/orderTrack.do): reason S01 unknown bill code,
 * S02 no bill code given.
 * SMS security codes have CODE_LENGTH (4) digits.
 */
package courier.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

public class CourierServer {
    public static final int CODE_LENGTH = 4;
    static final Gson GSON = new Gson();

    /** A router method: gets the session's user (null for non-auth methods) and the parameter. */
    interface Call { Object run(User user, JsonObject p); }
    /** Any other path: gets the path and the form/query fields, returns a reply. */
    interface Page { Reply run(String path, Map<String, String> form); }

    static class Reply {
        final String type; final byte[] body;
        Reply(String type, byte[] body) { this.type = type; this.body = body; }
        static Reply json(Object o) { return new Reply("application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
        static Reply html(String s) { return new Reply("text/html; charset=utf-8", ("<html><body>" + s + "</body></html>").getBytes(StandardCharsets.UTF_8)); }
    }

    /** A refusal: becomes success:false with this code. */
    public static class Fail extends RuntimeException {
        public final int code;
        Fail(int code, String desc) { super(desc); this.code = code; }
    }
    static Fail fail(int code, String desc) { return new Fail(code, desc); }

    // ---- the store (field names are the app's model field names; transient ones stay inside) ----
    public static class User {
        public String id, cusCode, username, name, phoneNumber, areaCode, email, address, city, postcode;
        transient String password;
        transient List<Contact> contacts = new ArrayList<>();
    }
    public static class Contact {
        public String Type, Id, Name, PhoneNumber, City, Address, Postcode, areaCode;
    }
    public static class Site {
        public String siteCode, siteName, latitude, longitude, siteAddr, siteLeader, sitePhone, recpayFlag,
                id, province, city, countyarea, town, range;
    }
    public static class Sprinter {
        public String sprinterID, name, phoneNumber, profileImage, profileImageThumbnail, rate;
    }
    public static class Event {
        public String city, desc, scanscode, remark, scantime, signer, scantype, deliveryTel, deliveryName, scanstatus;
    }
    public static class Order {
        public String orderID, billCode, orderTime, orderStatus, productType, sGoodType, weight, unit, goodsName, note,
                sender, senderAreaCode, senderPhone, senderArea, senderAddr, senderPostcode,
                receiver, receiverAreaCode, receiverPhone, receiverArea, receiverAddr, receiverPostcode,
                shippingRate, reasonForCancel, hasRate, oriOrderID;
        public Site droppoint;
        public Sprinter sprinter;
        transient User owner;
        transient int stage; // tracking progress: 0 placed, 1 dispatched, 2 picked up, 3 delivered
        transient String comment;
        transient List<Event> events = new ArrayList<>();
    }

    final List<User> users = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();   // "areaCode-phone" -> code
    final List<String> emails = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<String> suggestions = new ArrayList<>();
    final Random random = new Random();
    int nextId = 1;

    // ---- data files ----
    final File dataDir;
    JsonObject areas, tariff, version;
    JsonArray tree;
    List<Site> sites = new ArrayList<>();
    List<JsonObject> banners = new ArrayList<>(), faq = new ArrayList<>();

    final Map<String, Object[]> methods = new HashMap<>(); // name -> {Boolean auth, Call}
    final Map<String, Page> pages = new LinkedHashMap<>();  // path prefix -> page
    private HttpServer http;

    CourierServer() {
        dataDir = new File(System.getProperty("courier.data", "stubs/server/data"));
        areas = read("areas.json").getAsJsonObject();
        tree = areas(areas.get("tree"), "", 1);
        tariff = read("tariff.json").getAsJsonObject();
        version = read("version.json").getAsJsonObject();
        Collections.addAll(sites, GSON.fromJson(read("sites.json"), Site[].class));
        for (JsonElement e : read("banners.json").getAsJsonArray()) banners.add(e.getAsJsonObject());
        for (JsonElement e : read("faq.json").getAsJsonArray()) faq.add(e.getAsJsonObject());
        AccountMethods.register(this);
        ProfileMethods.register(this);
        OrderMethods.register(this);
    }

    JsonElement read(String name) {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data file " + new File(dataDir, name).getAbsolutePath(), e);
        }
    }

    void method(String name, boolean auth, Call call) { methods.put(name, new Object[]{auth, call}); }
    void page(String prefix, Page page) { pages.put(prefix, page); }

    // ---- public API ----
    public static CourierServer start(int port) {
        CourierServer s = new CourierServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized String lastSmsCode(String areaCode, String phoneNumber) {
        return smsCodes.get(phoneKey(areaCode, phoneNumber));
    }

    public synchronized List<String> sentEmails() { return new ArrayList<>(emails); }

    public synchronized List<String> suggestions() { return new ArrayList<>(suggestions); }

    /** The orders of the account named by username, phone number or e-mail, newest first. */
    public synchronized List<Order> ordersOf(String account) {
        List<Order> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            User u = orders.get(i).owner;
            if (account.equals(u.username) || account.equals(u.email) || stripPhone(account).equals(u.phoneNumber)) out.add(orders.get(i));
        }
        return out;
    }

    /** The courier's scan (dispatch, pickup, deliver); see OrderMethods.scan. */
    public synchronized Order scan(String orderIdOrBillCode, String scantype, Map<String, String> fields) {
        return OrderMethods.scan(this, orderIdOrBillCode, scantype, fields);
    }

    /** One router call as the app sends it (for tests): the reply {success, code, desc, data}. */
    public synchronized Map<String, Object> call(String method, String sessionid, Object parameter) {
        Map<String, String> form = new HashMap<>();
        form.put("method", method);
        form.put("sessionid", sessionid);
        form.put("data", GSON.toJson(Collections.singletonMap("parameter", GSON.toJson(parameter))));
        return route(form);
    }

    public static void main(String[] args) throws Exception {
        CourierServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Courier stand-in server at " + s.url());
        Thread.currentThread().join();
    }

    // ---- helpers for the handlers ----
    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) return null;
        String v = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        return v.isEmpty() ? null : v;
    }
    static String need(JsonObject p, String key) {
        String v = str(p, key);
        if (v == null) throw fail(401, key + " is required");
        return v;
    }
    static int num(String s, int dflt) {
        try { return s == null ? dflt : (int) Double.parseDouble(s); } catch (NumberFormatException e) { throw fail(401, "not a number: " + s); }
    }
    static String stripPhone(String phone) {
        String p = phone == null ? "" : phone.replaceAll("[\\s-]", "");
        while (p.startsWith("0")) p = p.substring(1);
        return p;
    }
    static String stripArea(String areaCode) { return areaCode == null ? "855" : areaCode.replace("+", "").trim(); }
    static String phoneKey(String areaCode, String phone) { return stripArea(areaCode) + "-" + stripPhone(phone); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    User userByPhone(String areaCode, String phone) {
        for (User u : users) if (phoneKey(u.areaCode, u.phoneNumber).equals(phoneKey(areaCode, phone))) return u;
        return null;
    }
    User userByName(String username) {
        for (User u : users) if (u.username != null && u.username.equalsIgnoreCase(username)) return u;
        return null;
    }
    User userByEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    void sendSms(String areaCode, String phone) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) code.append(random.nextInt(10));
        smsCodes.put(phoneKey(areaCode, phone), code.toString());
        System.out.println("SMS to +" + phoneKey(areaCode, phone) + ": your security code is " + code);
    }
    void checkCode(String areaCode, String phone, String code) {
        String issued = smsCodes.get(phoneKey(areaCode, phone));
        if (issued == null || !issued.equals(code)) throw fail(410, "wrong security code");
    }
    void sendEmail(String to, String text) {
        emails.add("to " + to + ": " + text);
        System.out.println("E-mail to " + to + ": " + text);
    }
    /**
     * The areas of one level of areas.json's "tree" ({province: {city: {district: [village]}}}):
     * an object maps names to their children, an array lists the last level.
     */
    private static JsonArray areas(JsonElement level, String parentId, int type) {
        JsonArray nodes = new JsonArray();
        int i = 0;
        if (level.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : level.getAsJsonObject().entrySet()) {
                String id = parentId + String.format("%02d", ++i);
                nodes.add(area(id, e.getKey(), String.valueOf(type), areas(e.getValue(), id, type + 1)));
            }
        } else {
            for (JsonElement name : level.getAsJsonArray()) {
                nodes.add(area(parentId + String.format("%02d", ++i), name.getAsString(), String.valueOf(type), new JsonArray()));
            }
        }
        return nodes;
    }
    private static JsonObject area(String id, String name, String type, JsonArray children) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("Name", name);
        o.addProperty("Type", type);
        o.add("ChildNodes", children);
        return o;
    }

    /** The province of a place given as a name or ID at any level, or a "/"-joined path of them; null if unknown. */
    String provinceOf(String place) {
        if (place == null) return null;
        for (String part : place.split("/")) {
            for (JsonElement pe : tree) {
                String province = pe.getAsJsonObject().get("Name").getAsString();
                if (contains(pe.getAsJsonObject(), part.trim())) return province;
            }
        }
        return null;
    }
    private static boolean contains(JsonObject node, String name) {
        if (name.equalsIgnoreCase(node.get("Name").getAsString()) || name.equals(node.get("ID").getAsString())) return true;
        for (JsonElement c : node.getAsJsonArray("ChildNodes")) if (contains(c.getAsJsonObject(), name)) return true;
        return false;
    }

    String token() { return UUID.randomUUID().toString().replace("-", ""); }

    // ---- HTTP ----
    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), form);
            Reply reply = null;
            synchronized (this) {
                if (path.equals("/jandt-app-ifd-web/router.do")) {
                    reply = Reply.json(route(form));
                } else {
                    for (Map.Entry<String, Page> e : pages.entrySet()) {
                        if (path.startsWith(e.getKey())) { reply = e.getValue().run(path, form); break; }
                    }
                }
            }
            int status = reply == null ? 404 : 200;
            if (reply == null) reply = Reply.html("Not found: " + path);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> form) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** One router call. */
    Map<String, Object> route(Map<String, String> form) {
        return envelope(() -> {
            Object[] m = methods.get(form.get("method"));
            if (m == null) throw fail(400, "unknown method " + form.get("method"));
            User user = null;
            if ((Boolean) m[0]) {
                user = form.get("sessionid") == null ? null : sessions.get(form.get("sessionid"));
                if (user == null) throw fail(4170, "session expired, please log in again");
            }
            JsonObject p = new JsonObject();
            String data = form.get("data");
            if (data != null && !data.trim().isEmpty()) {
                JsonElement param = new JsonParser().parse(data).getAsJsonObject().get("parameter");
                if (param != null && param.isJsonPrimitive()) param = new JsonParser().parse(param.getAsString());
                if (param != null && param.isJsonObject()) p = param.getAsJsonObject();
            }
            return ((Call) m[1]).run(user, p);
        });
    }

    /** The reply {success, code, desc, data: "<JSON text of the result>" or ""}. */
    Map<String, Object> envelope(java.util.function.Supplier<Object> work) {
        Map<String, Object> out = new LinkedHashMap<>();
        int code = 200;
        String desc = "success", data = "";
        try {
            Object result = work.get();
            if (result != null) data = GSON.toJson(result);
        } catch (Fail f) {
            code = f.code;
            desc = f.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = e instanceof com.google.gson.JsonParseException || e instanceof IllegalStateException ? 400 : 500;
            desc = String.valueOf(e.getMessage());
        }
        out.put("success", code == 200);
        out.put("code", code);
        out.put("desc", desc);
        out.put("data", data);
        return out;
    }
}
