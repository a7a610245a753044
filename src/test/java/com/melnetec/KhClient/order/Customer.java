package com.melnetec.KhClient.order;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.model.Response.RspOrder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A customer of the replacement server, signed up, logged in and given orders through router
 * calls as the app sends them; the courier moves the orders on with its scan.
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

    /** One router call as the app sends it; the reply's data, or an error when the server refuses. */
    private static JsonObject call(String method, Map<String, String> parameter, String sessionid) {
        Map<String, Object> r = Driver.server().call(method, sessionid, parameter);
        if (!(Boolean) r.get("success")) {
            throw new IllegalStateException(method + ": " + r.get("code") + " " + r.get("desc"));
        }
        String text = (String) r.get("data");
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }
}
