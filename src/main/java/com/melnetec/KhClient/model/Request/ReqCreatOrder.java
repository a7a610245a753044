/*
 * Holds the string fields of a delivery order, plus three static checks that validate the
 * recipient, sender and package input fragments. Each check reads values from its fragment and
 * first tests that the required fields are non-empty. It then runs format checks in a fixed order
 * and stops at the first failure. On failure it shows one short centered toast with the matching
 * message and returns false. The checks never write into an order instance.
 */
package com.melnetec.KhClient.model.Request;

import android.content.Context;
import android.text.TextUtils;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.ui.home.DeliveryOrderPackageFragment;
import com.melnetec.KhClient.ui.home.DeliveryOrderRecipientsFragment;
import com.melnetec.KhClient.ui.home.DeliveryOrderSenderFragment;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;

import java.io.Serializable;

public class ReqCreatOrder implements Serializable {
    /**
     * Callers assign these public fields directly; nothing in this class sets them.
     */
    public String createordertime;
    public String productType;

    public String oriOrderID;
    public String sGoodType;
    public String weight;
    public String unit;

    public String goodsName;
    public String note;
    public String saveReceiver;
    public String saveSender;

    /**
     * The sender and receiver groups mirror each other field for field. Weight is a string here,
     * not a number.
     */
    public String sender;
    public String senderAddr;
    public String senderAreaCode;
    public String senderPhone;
    public String senderArea;
    public String senderPostcode;

    public String receiver;
    public String receiverAddr;
    public String receiverAreaCode;
    public String receiverPhone;
    public String receiverArea;
    public String receiverPostcode;

    /**
     * Returns true only when the recipient name, phone, city and address are non-empty and pass
     * the format checks. Postcode is optional, and city gets no format check.
     */
    public static boolean validRecipientValue(DeliveryOrderRecipientsFragment deliveryOrderRecipientsFragment, Context componentContext) {
        boolean valid = true;
        String tips = null;
        // Example: all four fields are filled, the name is valid and the phone is bad. Then tips
        // becomes the phone-length message, the address and postcode checks are skipped, and the
        // method returns false.
        if (!(TextUtils.isEmpty(deliveryOrderRecipientsFragment.getRecipientsName())) && !(TextUtils.isEmpty(deliveryOrderRecipientsFragment.getRecipientsPhone())) && !(TextUtils.isEmpty(deliveryOrderRecipientsFragment.getRecipientsCity())) && !(TextUtils.isEmpty(deliveryOrderRecipientsFragment.getRecipientsAddress()))) {
            if (!StringFormatUtils.validateName(deliveryOrderRecipientsFragment.getRecipientsName())) {
                tips = componentContext.getResources().getText(R.string.Name_incorrect).toString();
                valid = false;
            } else if (!StringFormatUtils.validatePhoneForDistrict(deliveryOrderRecipientsFragment.getRecipientsPhone(), "855")) {
                tips = componentContext.getResources().getText(R.string.Phone_lenght_incorrect).toString();
                valid = false;
            } else if (!StringFormatUtils.validateInput(deliveryOrderRecipientsFragment.getRecipientsAddress())) {
                tips = componentContext.getResources().getText(R.string.Address_incorrect).toString();
                valid = false;
            } else if (!TextUtils.isEmpty(deliveryOrderRecipientsFragment.getRecipientsPostCode()) && !StringFormatUtils.validatePostalCodeForDistrict(deliveryOrderRecipientsFragment.getRecipientsPostCode(), "855")) {
                tips = componentContext.getResources().getText(R.string.Postal_code_length_incorrect).toString();
                valid = false;
            }
        } else {
            tips = componentContext.getResources().getText(R.string.Please_fill_the_recipient_information_completely).toString();
            valid = false;
        }

        // Only one toast appears per call, because the else-if chain sets tips at most once.
        if (!valid) {
            ToastUtils.ToastShortCenter(componentContext, tips);
        }

        return valid;
    }

    /**
     * Uses the same rules and order as the recipient check, with the sender getters and the
     * sender-specific missing-data message.
     */
    public static boolean validSenderValue(DeliveryOrderSenderFragment deliveryOrderSenderFragment, Context componentContext) {
        boolean valid = true;
        String tips = null;
        if (!(TextUtils.isEmpty(deliveryOrderSenderFragment.getSenderName())) && !(TextUtils.isEmpty(deliveryOrderSenderFragment.getSenderPhone())) && !(TextUtils.isEmpty(deliveryOrderSenderFragment.getSenderCity())) && !(TextUtils.isEmpty(deliveryOrderSenderFragment.getSenderAddress()))) {
            if (!StringFormatUtils.validateName(deliveryOrderSenderFragment.getSenderName())) {
                tips = componentContext.getResources().getText(R.string.Name_incorrect).toString();
                valid = false;
            } else if (!StringFormatUtils.validatePhoneForDistrict(deliveryOrderSenderFragment.getSenderPhone(), "855")) {
                tips = componentContext.getResources().getText(R.string.Phone_lenght_incorrect).toString();
                valid = false;
            } else if (!StringFormatUtils.validateInput(deliveryOrderSenderFragment.getSenderAddress())) {
                tips = componentContext.getResources().getText(R.string.Address_incorrect).toString();
                valid = false;
            } else if (!TextUtils.isEmpty(deliveryOrderSenderFragment.getSenderPostcode()) && !StringFormatUtils.validatePostalCodeForDistrict(deliveryOrderSenderFragment.getSenderPostcode(), "855")) {
                tips = componentContext.getResources().getText(R.string.Postal_code_length_incorrect).toString();
                valid = false;
            }
        } else {
            tips = componentContext.getResources().getText(R.string.Please_fill_the_sender_information_completely).toString();
            valid = false;
        }

        if (!valid) {
            ToastUtils.ToastShortCenter(componentContext, tips);
        }

        return valid;
    }

    /**
     * Requires item name, weight and service to be non-empty. Weight and service get no format
     * checks.
     */
    public static boolean validPackageValue(DeliveryOrderPackageFragment deliveryOrderPackageFragment, Context componentContext) {
        boolean valid = true;
        String tips = null;
        if (!(TextUtils.isEmpty(deliveryOrderPackageFragment.getItemName())) && !(TextUtils.isEmpty(deliveryOrderPackageFragment.getPackageWeight())) && !(TextUtils.isEmpty(deliveryOrderPackageFragment.getPackageService()))) {
            if (!StringFormatUtils.validateInput(deliveryOrderPackageFragment.getItemName())) {
                tips = componentContext.getResources().getText(R.string.Item_incorrect).toString();
                valid = false;
            } else if (!StringFormatUtils.validateInput(deliveryOrderPackageFragment.getPackageRemarks())) {
                tips = componentContext.getResources().getText(R.string.Remark_incorrect).toString();
                valid = false;
            }
        } else {
            tips = componentContext.getResources().getText(R.string.Please_fill_the_item_information_completely).toString();
            valid = false;
        }

        if (!valid) {
            ToastUtils.ToastShortCenter(componentContext, tips);
        }

        return valid;
    }
}
