package com.melnetec.KhClient.order;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.melnetec.KhClient.Driver;
import com.melnetec.KhClient.model.Response.RspOrder;

import java.util.HashMap;

/**
 * A customer of the replacement server, signed up, logged in and given orders through router
 * calls as the app sends them; the courier moves the orders on with its scan.
 */
class Customer {

    final String phone;
    final String session;

    /** A new account with its own phone number, logged in: the app holds its session. */
    Customer() {
        phone = Driver.newPhone();
        session = Driver.logInNewUser(phone, "name", "Dara Sok");
    }

    /** A new order (pending) of this parcel to this recipient in Phnom Penh; its order ID. */
    String order(String goods, String receiver) {
        return new JsonParser().parse(Driver.call("order.createOrder", session, "sender", "Dara Sok", "senderAreaCode", "855",
                "senderPhone", "12345678", "senderArea", "Phnom Penh/Chamkar Mon/Tonle Bassac", "senderAddr", "No. 5, Street 310",
                "senderPostcode", "12301", "receiver", receiver, "receiverAreaCode", "855", "receiverPhone", "87654321",
                "receiverArea", "Phnom Penh/Daun Penh/Wat Phnum", "receiverAddr", "No. 9, Street 92", "receiverPostcode", "12202",
                "goodsName", goods, "productType", "EZ", "sGoodType", "PARCEL", "weight", "2", "note", "Fragile"))
                .getAsJsonObject().get("orderID").getAsString();
    }

    /** Dispatched, picked up and delivered: the order is completed. */
    static void deliver(String orderID) {
        Driver.dispatch(orderID, "Sokha Chan", "098765432");
        Driver.server().scan(orderID, "pickup", new HashMap<>());
        Driver.server().scan(orderID, "deliver", new HashMap<>());
    }

    void cancel(String orderID) {
        Driver.call("order.cancelOrder", session, "orderID", orderID);
    }

    /** The order as the server sends it to the app. */
    RspOrder detail(String orderID) {
        return new Gson().fromJson(Driver.call("order.findOrderDetail", session, "orderID", orderID), RspOrder.class);
    }
}
