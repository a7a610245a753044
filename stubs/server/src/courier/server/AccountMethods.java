/*
 * The replacement server (a stand-in for the courier's server) for the app's tests and runs:
 * sign-up, security codes, login, password reset, profile and the area tree.
 */
package courier.server;

import java.util.*;

import static courier.server.CourierServer.fail;
import static courier.server.CourierServer.need;
import static courier.server.CourierServer.str;

class AccountMethods {
    static void register(final CourierServer s) {
        final Map<String, CourierServer.User> resetLinks = new HashMap<>();

        s.method("securityCode.register", false, (u, p) -> {
            String area = str(p, "areaCode"), phone = need(p, "phoneNumber");
            if (s.userByPhone(area, phone) != null) throw fail(412, "phone number already registered");
            s.sendSms(area, phone);
            return null;
        });
        s.method("securityCode.updtePassword", false, (u, p) -> {
            String area = str(p, "areaCode"), phone = need(p, "phoneNumber");
            if (s.userByPhone(area, phone) == null) throw fail(414, "phone number not registered");
            s.sendSms(area, phone);
            return null;
        });
        s.method("cus.verifySecurityCode", false, (u, p) -> {
            s.checkCode(str(p, "areaCode"), need(p, "phoneNumber"), need(p, "securityCode"));
            return null;
        });
        s.method("cus.verifyUserName", false, (u, p) -> {
            if (s.userByName(need(p, "username")) != null) throw fail(413, "username already taken");
            return null;
        });
        s.method("cus.register", false, (u, p) -> {
            String area = CourierServer.stripArea(str(p, "areaCode")), phone = need(p, "phoneNumber");
            if (s.userByPhone(area, phone) != null) throw fail(412, "phone number already registered");
            s.checkCode(area, phone, need(p, "securityCode"));
            String password = need(p, "password"), username = str(p, "username"), email = str(p, "email");
            if (username != null && s.userByName(username) != null) throw fail(413, "username already taken");
            if (email != null && s.userByEmail(email) != null) throw fail(417, "e-mail address already used");
            CourierServer.User user = CourierServer.GSON.fromJson(p, CourierServer.User.class);
            int n = s.nextId++;
            user.id = String.valueOf(n);
            user.cusCode = String.format("C%06d", n);
            user.areaCode = area;
            user.phoneNumber = CourierServer.stripPhone(phone);
            user.password = password;
            user.username = username;
            user.email = email;
            s.users.add(user);
            s.smsCodes.remove(CourierServer.phoneKey(area, phone));
            return null;
        });
        s.method("cus.login", false, (u, p) -> {
            String account = need(p, "account"), type = str(p, "loginType");
            CourierServer.User user = "2".equals(type) ? s.userByName(account)
                    : "3".equals(type) ? s.userByEmail(account) : s.userByPhone(str(p, "areaCode"), account);
            if (user == null || !user.password.equals(str(p, "password"))) throw fail(411, "wrong account or password");
            String session = s.token();
            s.sessions.put(session, user);
            return Collections.singletonMap("sessionid", session);
        });
        s.method("cus.changePasswordByMsg", false, (u, p) -> {
            String area = str(p, "areaCode"), phone = need(p, "phoneNumber");
            s.checkCode(area, phone, need(p, "securityCode"));
            CourierServer.User user = s.userByPhone(area, phone);
            if (user == null) throw fail(414, "phone number not registered");
            user.password = need(p, "password");
            s.smsCodes.remove(CourierServer.phoneKey(area, phone));
            return null;
        });
        s.method("email.sendEmail", false, (u, p) -> {
            String email = need(p, "emailAddress");
            CourierServer.User user = s.userByEmail(email);
            if (user == null) throw fail(415, "e-mail address not registered");
            String token = s.token();
            resetLinks.put(token, user);
            s.sendEmail(email, s.url() + "email/reset?token=" + token);
            return null;
        });
        // The reset link: without a password it shows a form, with one it sets it (once).
        s.page("/email/reset", (path, form) -> {
            String token = form.get("token");
            CourierServer.User user = token == null ? null : resetLinks.get(token);
            if (user == null) return CourierServer.Reply.html("This link is not valid.");
            String password = form.get("password");
            if (password == null || password.length() < 6) {
                return CourierServer.Reply.html("<form method='post'>New password (at least 6 characters): "
                        + "<input type='hidden' name='token' value='" + token + "'><input type='password' name='password'>"
                        + "<input type='submit' value='Save'></form>");
            }
            user.password = password;
            resetLinks.remove(token);
            return CourierServer.Reply.html("Your password has been changed.");
        });
        s.method("cus.getUserProfile", true, (u, p) -> u);
        s.method("other.findAreaVersion", false, (u, p) -> Collections.singletonMap("version", s.areas.get("version").getAsString()));
        s.method("other.findProCityArea", false, (u, p) -> Collections.singletonMap("ProCityAreas", s.tree));
    }
}
