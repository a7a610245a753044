package com.melnetec.KhClient.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.content.Intent;

import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Accounts for the tests: set up on the in-process server over its own router (as another phone
 * would), and the session the app keeps.
 */
public class Accounts {

    /** Calls a router method; returns the reply's data text, or fails the test on a refusal. */
    public static String call(String method, String parameter, String session) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("parameter", parameter);
        String form = "method=" + enc(method) + "&format=json&v=1.0&data=" + enc(data.toString())
                + (session == null ? "" : "&sessionid=" + enc(session));
        HttpURLConnection c = (HttpURLConnection) new URL(Driver.server().url() + "jandt-app-ifd-web/router.do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JsonObject reply = new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
        if (!reply.get("success").getAsBoolean()) {
            throw new AssertionError(method + " refused: " + reply);
        }
        return reply.get("data").isJsonNull() ? "" : reply.get("data").getAsString();
    }

    /** Registers an account (area code 855) with an SMS code, as the sign-up screens do. */
    public static void register(String phone, String username, String email, String password) throws Exception {
        call("securityCode.register", "{\"areaCode\":\"855\",\"phoneNumber\":\"" + phone + "\",\"lang\":\"en\"}", null);
        String code = Driver.server().lastSmsCode("855", phone);
        call("cus.register", "{\"areaCode\":\"855\",\"phoneNumber\":\"" + phone + "\",\"securityCode\":\"" + code
                + "\",\"username\":\"" + username + "\",\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
    }

    /** The profile the server keeps for a session. */
    public static JsonObject profile(String session) throws Exception {
        return new JsonParser().parse(call("cus.getUserProfile", "{}", session)).getAsJsonObject();
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        return Driver.app().getPackageManager().getLaunchIntentForPackage(Driver.app().getPackageName());
    }

    /** The session the app keeps for the next start. */
    public static String session() {
        return (String) SharePreferenceUitls.get(Driver.app(), "sessionid", "");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
