/*
 * The replacement server (a stand-in for the courier's server) for the app's tests and runs:
 * banners, rates, orders, drop points, parcel tracking and the courier's scan endpoint.
 *
 * Order status (RspOrder.orderStatus): PENDING on creation; a dispatch scan without a sprinter
 * gives PUSAT_DISPATCH, with a sprinter DISPATCH; a pickup scan gives GOT ("Completed" in the
 * app); a deliver scan keeps GOT and only adds the last tracking event; cancelOrder gives
 * CANCEL_ORDER (allowed from PENDING and PUSAT_DISPATCH).
 * Tracking events, newest first; scanscode 0 placed/scheduled/cancelled, 4 dispatched (sprinter
 * name and phone), 1 picked up (sprinter name), 5 delivered (signer).
 */
package courier.server;

import com.google.gson.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import static courier.server.CourierServer.GSON;
import static courier.server.CourierServer.fail;
import static courier.server.CourierServer.need;
import static courier.server.CourierServer.num;
import static courier.server.CourierServer.str;

class OrderMethods {
    static final List<String> IN_PROCESS = Arrays.asList("PENDING", "PUSAT_DISPATCH", "DISPATCH");

    static void register(final CourierServer s) {
        s.method("other.findBannerInfo", false, (u, p) -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < s.banners.size(); i++) {
                Map<String, String> b = new LinkedHashMap<>();
                b.put("Title", s.banners.get(i).get("Title").getAsString());
                b.put("BannerImageURL", s.url() + "banner/" + (i + 1) + ".png");
                b.put("BannerURL", s.url() + "banner/" + (i + 1) + ".html");
                list.add(b);
            }
            return Collections.singletonMap("banners", list);
        });
        s.page("/banner/", (path, form) -> {
            String name = path.substring("/banner/".length());
            int i = num(name.replaceAll("\\..*", ""), 0) - 1;
            if (i < 0 || i >= s.banners.size()) return null;
            JsonObject b = s.banners.get(i);
            if (name.endsWith(".png")) return png(Color.decode(b.get("color").getAsString()), 720, 300);
            return CourierServer.Reply.html("<h1>" + b.get("Title").getAsString() + "</h1><p>" + b.get("text").getAsString() + "</p>");
        });
        s.page("/sprinter/", (path, form) -> png(Color.GRAY, 96, 96));

        s.method("order.findRates", false, (u, p) -> Collections.singletonMap("Rates", rates(s, need(p, "senderAddr"),
                need(p, "receiverAddr"), dbl(need(p, "weight")), dbl(str(p, "DimensionL")), dbl(str(p, "DimensionW")),
                dbl(str(p, "DimensionH")), str(p, "productType"), str(p, "sGoodType"))));

        s.method("order.createOrder", true, (u, p) -> {
            for (String k : new String[]{"weight", "goodsName", "sender", "senderPhone", "senderArea", "senderAddr",
                    "receiver", "receiverPhone", "receiverArea", "receiverAddr"}) need(p, k);
            CourierServer.Order o = GSON.fromJson(p, CourierServer.Order.class);
            o.orderID = String.format("OD%08d", s.orders.size() + 1);
            o.billCode = String.valueOf(8600000001L + s.orders.size());
            o.owner = u;
            o.orderTime = CourierServer.now();
            o.orderStatus = "PENDING";
            o.hasRate = "false";
            o.droppoint = null;
            o.sprinter = null;
            o.reasonForCancel = o.shippingRate = null;
            if (o.productType == null) o.productType = "EZ";
            o.senderAreaCode = CourierServer.stripArea(o.senderAreaCode);
            o.receiverAreaCode = CourierServer.stripArea(o.receiverAreaCode);
            o.senderPhone = CourierServer.stripPhone(o.senderPhone);
            o.receiverPhone = CourierServer.stripPhone(o.receiverPhone);
            // The category is read as findRates reads it; the review screen quotes the service's last
            // rate, so the order keeps that one and, when no category was picked, its category.
            String category = str(p, "sGoodType");
            List<Map<String, String>> fee = rates(s, o.senderArea, o.receiverArea, dbl(o.weight), 0, 0, 0, o.productType, category);
            Map<String, String> quoted = fee.isEmpty() ? null : fee.get(fee.size() - 1);
            o.shippingRate = quoted == null ? "0" : quoted.get("fFees");
            if (quoted != null && category == null) o.sGoodType = quoted.get("sGoodType");
            event(o, "0", "Order placed", city(o.senderArea), "Pickup requested by " + o.sender);
            s.orders.add(o);
            if ("1".equals(str(p, "saveSender"))) save(s, u, o.sender, o.senderPhone, o.senderAreaCode, o.senderArea, o.senderAddr, o.senderPostcode);
            if ("1".equals(str(p, "saveReceiver"))) save(s, u, o.receiver, o.receiverPhone, o.receiverAreaCode, o.receiverArea, o.receiverAddr, o.receiverPostcode);
            return o;
        });
        s.method("order.findOrderList", true, (u, p) -> {
            int type = num(str(p, "Type"), 0), page = Math.max(1, num(str(p, "pageNum"), 1)), size = Math.max(1, num(str(p, "pageSize"), 10));
            List<CourierServer.Order> mine = new ArrayList<>();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                CourierServer.Order o = s.orders.get(i);
                boolean inProcess = IN_PROCESS.contains(o.orderStatus);
                if (o.owner == u && (type == 1 ? inProcess : type == 2 ? !inProcess : true)) mine.add(o);
            }
            return ProfileMethods.page(mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size)), mine.size());
        });
        s.method("order.findOrderDetail", true, (u, p) -> own(s, u, p));
        s.method("order.cancelOrder", true, (u, p) -> {
            CourierServer.Order o = own(s, u, p);
            if (!"PENDING".equals(o.orderStatus) && !"PUSAT_DISPATCH".equals(o.orderStatus)) throw fail(419, "the order can no longer be cancelled");
            o.orderStatus = "CANCEL_ORDER";
            o.reasonForCancel = "Cancelled by the customer";
            event(o, "0", "Cancelled", null, o.reasonForCancel);
            return null;
        });
        s.method("order.orderComment", true, (u, p) -> {
            CourierServer.Order o = own(s, u, p);
            int rate = num(need(p, "rate"), 0);
            if (!"GOT".equals(o.orderStatus) || "true".equals(o.hasRate)) throw fail(419, "the order cannot be rated");
            if (rate < 1 || rate > 5) throw fail(401, "rate must be 1 to 5");
            o.hasRate = "true";
            o.sprinter.rate = String.valueOf(rate);
            o.comment = str(p, "sugguestion");
            return null;
        });

        s.method("site.findSitesByGPS", false, (u, p) -> {
            double lat = dbl(need(p, "latitude")), lng = dbl(need(p, "longitude"));
            int radius = num(str(p, "radius"), 0);
            if (radius <= 0) radius = 4;
            List<CourierServer.Site> found = new ArrayList<>();
            for (CourierServer.Site site : s.sites) {
                double km = km(lat, lng, dbl(site.latitude), dbl(site.longitude));
                if (km <= radius) {
                    CourierServer.Site copy = GSON.fromJson(GSON.toJson(site), CourierServer.Site.class);
                    copy.range = String.format("%.2f", km);
                    found.add(copy);
                }
            }
            found.sort(Comparator.comparingDouble(x -> dbl(x.range)));
            return Collections.singletonMap("Droppoints", found);
        });
        s.method("site.findSitesByKeyword", false, (u, p) -> {
            String key = str(p, "keyword") == null ? "" : str(p, "keyword").toLowerCase();
            int page = Math.max(1, num(str(p, "pageNum"), 1)), size = Math.max(1, num(str(p, "pageSize"), 15));
            List<CourierServer.Site> found = new ArrayList<>();
            for (CourierServer.Site site : s.sites) {
                String text = (site.siteCode + "\n" + site.siteName + "\n" + site.city + "\n" + site.province + "\n" + site.siteAddr).toLowerCase();
                if (text.contains(key)) found.add(site);
            }
            return ProfileMethods.page(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)), found.size());
        });

        // Parcel tracking: logistics_interface = {"billCode":..,"lang":..}; the other fields are not checked.
        s.page("/jandt-khm-api/api/track/orderTrack.do", (path, form) -> {
            String bill = null;
            String li = form.get("logistics_interface");
            if (li != null && !li.trim().isEmpty()) bill = str(new JsonParser().parse(li).getAsJsonObject(), "billCode");
            CourierServer.Order o = bill == null ? null : find(s, bill);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("logisticproviderid", "KHCOURIER");
            if (o == null) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("success", false);
                f.put("reason", bill == null ? "S02" : "S01");
                out.put("responseitems", Collections.singletonList(f));
            } else {
                List<CourierServer.Event> details = new ArrayList<>(o.events);
                Collections.reverse(details);
                Map<String, Object> items = new LinkedHashMap<>();
                items.put("billcode", o.billCode);
                items.put("process", o.stage);
                items.put("details", details);
                out.put("responseitems", items);
            }
            return CourierServer.Reply.json(out);
        });
        // The courier's side: orderID or billCode, scantype dispatch|pickup|deliver, and its fields.
        s.page("/courier/scan", (path, form) -> CourierServer.Reply.json(s.envelope(() ->
                scan(s, form.get("orderID") != null ? form.get("orderID") : form.get("billCode"), form.get("scantype"), form))));
    }

    static CourierServer.Order scan(CourierServer s, String key, String type, Map<String, String> f) {
        CourierServer.Order o = key == null ? null : find(s, key);
        if (o == null) throw fail(402, "no order " + key);
        if ("CANCEL_ORDER".equals(o.orderStatus)) throw fail(419, "the order is cancelled");
        if ("dispatch".equals(type)) {
            if (!IN_PROCESS.contains(o.orderStatus)) throw fail(419, "the order is already picked up");
            String code = f.get("siteCode"), name = f.get("sprinterName");
            if (code != null) {
                o.droppoint = null;
                for (CourierServer.Site site : s.sites) if (site.siteCode.equalsIgnoreCase(code)) o.droppoint = site;
                if (o.droppoint == null) throw fail(402, "no drop point " + code);
            }
            if (name == null) {
                o.orderStatus = "PUSAT_DISPATCH";
                o.sprinter = null;
                event(o, "0", "Scheduling", o.droppoint == null ? null : o.droppoint.city,
                        o.droppoint == null ? "A sprinter is being assigned" : "Assigned to drop point " + o.droppoint.siteName);
            } else {
                String phone = f.get("sprinterPhone");
                if (phone == null || o.droppoint == null) throw fail(401, "sprinterPhone and siteCode are required");
                CourierServer.Sprinter sp = new CourierServer.Sprinter();
                sp.sprinterID = f.get("sprinterID") != null ? f.get("sprinterID") : CourierServer.stripPhone(phone);
                sp.name = name;
                sp.phoneNumber = phone;
                sp.profileImage = sp.profileImageThumbnail = s.url() + "sprinter/" + sp.sprinterID + ".png";
                sp.rate = "0";
                o.sprinter = sp;
                o.orderStatus = "DISPATCH";
                CourierServer.Event e = event(o, "4", "Dispatched", o.droppoint.city, "Sprinter " + name + " of " + o.droppoint.siteName + " will pick up the parcel");
                e.deliveryName = name;
                e.deliveryTel = phone;
            }
            o.stage = 1;
        } else if ("pickup".equals(type)) {
            if (!"DISPATCH".equals(o.orderStatus)) throw fail(419, "the order has no sprinter yet");
            o.orderStatus = "GOT";
            o.stage = 2;
            event(o, "1", "Picked up", city(o.senderArea), "Picked up from " + o.sender).deliveryName = o.sprinter.name;
        } else if ("deliver".equals(type)) {
            if (o.stage != 2) throw fail(419, "the order is not on its way");
            o.stage = 3;
            String signer = f.get("signer") != null ? f.get("signer") : o.receiver;
            event(o, "5", "Delivered", city(o.receiverArea), "Delivered to " + o.receiver).signer = signer;
        } else {
            throw fail(401, "scantype must be dispatch, pickup or deliver");
        }
        return o;
    }

    static CourierServer.Event event(CourierServer.Order o, String code, String type, String city, String desc) {
        CourierServer.Event e = new CourierServer.Event();
        e.scanscode = code;
        e.scantype = type;
        e.scanstatus = o.orderStatus;
        e.scantime = CourierServer.now();
        e.city = city;
        e.desc = desc;
        o.events.add(e);
        return e;
    }

    /** The city of a "Province/City/District" path (the province when there is no city). */
    static String city(String path) {
        String[] parts = path == null ? new String[0] : path.split("/");
        return parts.length > 1 ? parts[1].trim() : parts.length == 1 ? parts[0].trim() : null;
    }

    static CourierServer.Order find(CourierServer s, String key) {
        for (CourierServer.Order o : s.orders) if (key.trim().equalsIgnoreCase(o.billCode) || key.trim().equalsIgnoreCase(o.orderID)) return o;
        return null;
    }

    static CourierServer.Order own(CourierServer s, CourierServer.User u, JsonObject p) {
        CourierServer.Order o = find(s, need(p, "orderID"));
        if (o == null || o.owner != u) throw fail(402, "no order " + str(p, "orderID"));
        return o;
    }

    static void save(CourierServer s, CourierServer.User u, String name, String phone, String area, String city, String addr, String postcode) {
        JsonObject c = new JsonObject();
        c.addProperty("Name", name);
        c.addProperty("PhoneNumber", phone);
        c.addProperty("areaCode", area);
        c.addProperty("City", city);
        c.addProperty("Address", addr);
        c.addProperty("Postcode", postcode);
        ProfileMethods.addContact(s, u, c, true);
    }

    static double dbl(String v) {
        try { return v == null ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { throw fail(401, "not a number: " + v); }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Tariff (tariff.json): chargeable weight = max(weight, L*W*H/volumeDivisor) rounded up to
     * whole kg (at least 1); tier 0 same province, 1 same region, 2 otherwise; fee =
     * (first[tier] + (kg-1)*extra[tier]) * goods factor. One row per service and goods type
     * (all of them when productType is absent or sGoodType is absent or "ALL").
     */
    static List<Map<String, String>> rates(CourierServer s, String from, String to, double weight, double l, double w, double h,
                                            String productType, String goodType) {
        List<Map<String, String>> out = new ArrayList<>();
        String pf = s.provinceOf(from), pt = s.provinceOf(to);
        if (pf == null || pt == null) return out;
        JsonObject regions = s.tariff.getAsJsonObject("regions");
        int tier = pf.equals(pt) ? 0 : regions.get(pf).getAsString().equals(regions.get(pt).getAsString()) ? 1 : 2;
        double kg = Math.max(1, Math.ceil(Math.max(weight, l * w * h / s.tariff.get("volumeDivisor").getAsDouble())));
        for (Map.Entry<String, JsonElement> service : s.tariff.getAsJsonObject("services").entrySet()) {
            if (productType != null && !productType.equalsIgnoreCase(service.getKey())) continue;
            JsonObject t = service.getValue().getAsJsonObject();
            double base = t.getAsJsonArray("first").get(tier).getAsDouble() + (kg - 1) * t.getAsJsonArray("extra").get(tier).getAsDouble();
            for (Map.Entry<String, JsonElement> goods : s.tariff.getAsJsonObject("goods").entrySet()) {
                if (goodType != null && !"ALL".equalsIgnoreCase(goodType) && !goodType.equalsIgnoreCase(goods.getKey())) continue;
                Map<String, String> r = new LinkedHashMap<>();
                r.put("fType", service.getKey());
                r.put("sGoodType", goods.getKey());
                r.put("fFees", String.valueOf(Math.round(base * goods.getValue().getAsDouble())));
                out.add(r);
            }
        }
        return out;
    }

    static CourierServer.Reply png(Color color, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new CourierServer.Reply("image/png", out.toByteArray());
    }
}
