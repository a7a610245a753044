/*
 * Serializable order record holding sender and receiver names, phones, areas, addresses, area
 * codes and postcodes, plus goods, status, fee and cancel-reason fields, with the drop point and
 * sprinter nested as objects.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspOrder implements Serializable {

    public String orderTime;
    public String sender;
    public String senderPhone;
    public String senderArea;
    public String senderAddr;
    /**
     * Weight, like shippingRate and hasRate, is kept as a String, so numeric or boolean use needs
     * parsing.
     */
    public String weight;
    public String unit;
    public String productType;
    public String sGoodType;
    public String goodsName;
    public String note;
    public String receiver;
    public String receiverPhone;
    public String receiverArea;
    public String receiverAddr;
    public String orderID;
    public String orderStatus;
    public RspDroppoint droppoint;
    public RspSprinter sprinter;
    public String shippingRate;
    public String reasonForCancel;
    public String senderPostcode;
    public String senderAreaCode;
    public String receiverAreaCode;
    public String receiverPostcode;
    public String hasRate;
}
