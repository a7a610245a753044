/*
 * The replacement server (a stand-in for the courier's server) for the app's tests and runs:
 * profile edits, the address book, suggestions, help pages and the newest app version.
 */
package courier.server;

import com.google.gson.*;

import java.util.*;

import static courier.server.CourierServer.fail;
import static courier.server.CourierServer.need;
import static courier.server.CourierServer.num;
import static courier.server.CourierServer.str;

class ProfileMethods {
    static final String OWN_CARD_ID = "0";

    static void register(final CourierServer s) {
        final Map<String, Object[]> emailLinks = new HashMap<>(); // token -> {User, new address}

        s.method("cus.changeRealName", true, (u, p) -> { u.name = need(p, "name"); return null; });
        s.method("cus.changeRealUserName", true, (u, p) -> {
            String name = need(p, "username");
            if (u.username != null) throw fail(418, "username already set");
            if (s.userByName(name) != null) throw fail(413, "username already taken");
            u.username = name;
            return null;
        });
        s.method("securityCode.changePhoneNumber", true, (u, p) -> {
            String area = str(p, "areaCode"), phone = need(p, "phoneNumber");
            if (s.userByPhone(area, phone) != null) throw fail(412, "phone number already registered");
            s.sendSms(area, phone);
            return null;
        });
        s.method("cus.changePhoneNumber", true, (u, p) -> {
            String area = CourierServer.stripArea(str(p, "areaCode")), phone = need(p, "phoneNumber");
            s.checkCode(area, phone, need(p, "securityCode"));
            if (s.userByPhone(area, phone) != null) throw fail(412, "phone number already registered");
            u.areaCode = area;
            u.phoneNumber = CourierServer.stripPhone(phone);
            s.smsCodes.remove(CourierServer.phoneKey(area, phone));
            return null;
        });
        s.method("cus.changeAddress", true, (u, p) -> {
            u.city = need(p, "city");
            u.address = need(p, "address");
            u.postcode = str(p, "postcode");
            return null;
        });
        s.method("email.sendEmailToNewEmail", true, (u, p) -> {
            String email = need(p, "email");
            CourierServer.User other = s.userByEmail(email);
            if (other != null && other != u) throw fail(417, "e-mail address already used");
            String token = s.token();
            emailLinks.put(token, new Object[]{u, email});
            s.sendEmail(email, s.url() + "email/confirm?token=" + token);
            return null;
        });
        // The confirmation link: the new address takes effect only now.
        s.page("/email/confirm", (path, form) -> {
            Object[] link = form.get("token") == null ? null : emailLinks.remove(form.get("token"));
            if (link == null) return CourierServer.Reply.html("This link is not valid.");
            CourierServer.User user = (CourierServer.User) link[0], other = s.userByEmail((String) link[1]);
            if (other != null && other != user) return CourierServer.Reply.html("This e-mail address is already used.");
            user.email = (String) link[1];
            return CourierServer.Reply.html("Your e-mail address is now " + user.email + ".");
        });
        s.method("cus.changePassword", true, (u, p) -> {
            if (!u.password.equals(str(p, "oldPassword"))) throw fail(411, "wrong old password");
            u.password = need(p, "newPassword");
            return null;
        });

        s.method("cus.queryExpAddress", true, (u, p) -> {
            List<CourierServer.Contact> all = new ArrayList<>();
            CourierServer.Contact own = new CourierServer.Contact();
            own.Type = "1";
            own.Id = OWN_CARD_ID;
            own.Name = u.name;
            own.PhoneNumber = u.phoneNumber;
            own.areaCode = u.areaCode;
            own.City = u.city;
            own.Address = u.address;
            own.Postcode = u.postcode;
            all.add(own);
            all.addAll(u.contacts);
            return Collections.singletonMap("MyContacts", all);
        });
        s.method("cus.addExpAddress", true, (u, p) -> { addContact(s, u, p, false); return null; });
        s.method("cus.modifyExpAddress", true, (u, p) -> {
            String id = need(p, "Id");
            if (OWN_CARD_ID.equals(id)) { // the own card is the profile
                u.name = need(p, "Name");
                u.city = str(p, "City");
                u.address = str(p, "Address");
                u.postcode = str(p, "Postcode");
                return null;
            }
            fill(contact(u, id), p);
            return null;
        });
        s.method("cus.deleteExpAddress", true, (u, p) -> {
            String id = need(p, "Id");
            if (OWN_CARD_ID.equals(id)) throw fail(400, "the own card cannot be deleted");
            u.contacts.remove(contact(u, id));
            return null;
        });

        s.method("cus.addSugguestion", true, (u, p) -> {
            s.suggestions.add(CourierServer.now() + " " + u.cusCode + ": " + need(p, "sugguestion"));
            return null;
        });
        s.method("other.findMaxVersion", false, (u, p) -> Collections.singletonMap("version", s.version));
        s.method("other.findHelp", false, (u, p) -> {
            int page = Math.max(1, num(str(p, "pageNum"), 1)), size = Math.max(1, num(str(p, "pageSize"), 20));
            List<JsonObject> rows = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(s.faq.size(), page * size); i++) {
                JsonObject row = s.faq.get(i).deepCopy();
                row.addProperty("ID", String.valueOf(i + 1));
                rows.add(row);
            }
            return page(rows, s.faq.size());
        });
    }

    static Map<String, Object> page(List<?> rows, int total) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("rows", rows);
        out.put("total", total);
        return out;
    }

    static CourierServer.Contact contact(CourierServer.User u, String id) {
        for (CourierServer.Contact c : u.contacts) if (c.Id.equals(id)) return c;
        throw fail(402, "no contact " + id);
    }

    static void fill(CourierServer.Contact c, JsonObject p) {
        c.Name = need(p, "Name");
        c.PhoneNumber = CourierServer.stripPhone(need(p, "PhoneNumber"));
        c.areaCode = CourierServer.stripArea(str(p, "areaCode"));
        c.City = str(p, "City");
        c.Address = str(p, "Address");
        c.Postcode = str(p, "Postcode");
    }

    /** Adds a Type "2" contact; with merge, an existing one with the same name and phone is updated instead. */
    static CourierServer.Contact addContact(CourierServer s, CourierServer.User u, JsonObject p, boolean merge) {
        CourierServer.Contact c = new CourierServer.Contact();
        fill(c, p);
        for (CourierServer.Contact old : u.contacts) {
            if (merge && old.Name.equals(c.Name) && old.PhoneNumber.equals(c.PhoneNumber)) { fill(old, p); return old; }
        }
        c.Type = "2";
        c.Id = String.valueOf(s.nextId++);
        u.contacts.add(c);
        return c;
    }
}
