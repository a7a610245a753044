package com.melnetec.KhClient.order;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspOrder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A customer of the replacement server, signed up, logged in and given orders over HTTP in the
 * router's wire format as the app does; the courier moves the orders on with its scan.
 */
class Customer {

    private static final AtomicInteger next = new AtomicInteger(new Random().nextInt(900000));
    private static final Gson GSON = new Gson();

    final String phone;
    final String session;

    /** A new account with its own phone number, logged in on the server. */
    Customer() {
        phone = String.format("77%06d", next.incrementAndGet() % 1000000);
        Map<String, String> p = new HashMap<>();
        p.put("areaCode", "855");
        p.put("phoneNumber", phone);
        call("securityCode.register", p, null);
        p.put("securityCode", Driver.server().lastSmsCode("855", phone));
        p.put("password", "secret1");
        p.put("name", "Dara Sok");
        call("cus.register", p, null);
        Map<String, String> login = new HashMap<>();
        login.put("account", phone);
        login.put("areaCode", "855");
        login.put("password", "secret1");
        login.put("loginType", "1");
        session = call("cus.login", login, null).get("sessionid").getAsString();
    }

    /** The app holds this customer's session, as after a login. */
    Customer loggedIn() {
        JtApplication.getInstance().setSessionid(session);
        return this;
    }

    /** A new order (pending) of this parcel to this recipient in Phnom Penh; its order ID. */
    String order(String goods, String receiver) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("sender", "Dara Sok");
        p.put("senderAreaCode", "855");
        p.put("senderPhone", "12345678");
        p.put("senderArea", "Phnom Penh/Chamkar Mon/Tonle Bassac");
        p.put("senderAddr", "No. 5, Street 310");
        p.put("senderPostcode", "12301");
        p.put("receiver", receiver);
        p.put("receiverAreaCode", "855");
        p.put("receiverPhone", "87654321");
        p.put("receiverArea", "Phnom Penh/Daun Penh/Wat Phnum");
        p.put("receiverAddr", "No. 9, Street 92");
        p.put("receiverPostcode", "12202");
        p.put("goodsName", goods);
        p.put("productType", "EZ");
        p.put("sGoodType", "PARCEL");
        p.put("weight", "2");
        p.put("note", "Fragile");
        return call("order.createOrder", p, session).get("orderID").getAsString();
    }

    /** The courier sends a sprinter of drop point PNH001 (with a phone, or with none). */
    static void dispatch(String orderID, String sprinter, String sprinterPhone) {
        Map<String, String> f = new HashMap<>();
        f.put("siteCode", "PNH001");
        f.put("sprinterName", sprinter);
        f.put("sprinterPhone", sprinterPhone);
        Driver.server().scan(orderID, "dispatch", f);
    }

    /** Dispatched, picked up and delivered: the order is completed. */
    static void deliver(String orderID) {
        dispatch(orderID, "Sokha Chan", "098765432");
        Driver.server().scan(orderID, "pickup", new HashMap<>());
        Driver.server().scan(orderID, "deliver", new HashMap<>());
    }

    void cancel(String orderID) {
        call("order.cancelOrder", map("orderID", orderID), session);
    }

    /** The order as the server sends it to the app. */
    RspOrder detail(String orderID) {
        return GSON.fromJson(call("order.findOrderDetail", map("orderID", orderID), session), RspOrder.class);
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    /** One router call; the reply's data, or an error when the server refuses. */
    private static JsonObject call(String method, Map<String, String> parameter, String sessionid) {
        JsonObject data = new JsonObject();
        data.addProperty("parameter", GSON.toJson(parameter));
        Map<String, String> form = new LinkedHashMap<>();
        form.put("method", method);
        form.put("format", "json");
        form.put("v", "1.0");
        form.put("data", data.toString());
        if (sessionid != null) {
            form.put("sessionid", sessionid);
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Driver.server().url() + "jandt-app-ifd-web/router.do").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            JsonObject r = new JsonParser().parse(reply.toString("UTF-8")).getAsJsonObject();
            if (!r.get("success").getAsBoolean()) {
                throw new IllegalStateException(method + ": " + r.get("code") + " " + r.get("desc"));
            }
            String text = r.get("data").getAsString();
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
