/*
 * Carries an email address, a promotion flag and a language, set only through the constructor.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqSendEmailToNewEmail implements Serializable {


    /**
     * email : string
     * enablePromotion : boolean
     * lang : string
     */

    private String email;
    /**
     * This is a boxed Boolean, so a null argument stays null instead of becoming false.
     */
    private Boolean enablePromotion;
    private String lang;

    public ReqSendEmailToNewEmail(String email,Boolean enablePromotion,String lang){
        this.email = email;
        this.enablePromotion = enablePromotion;
        this.lang=lang;
    }
}
