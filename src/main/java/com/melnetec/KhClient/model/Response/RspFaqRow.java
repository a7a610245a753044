/*
 * Serializable FAQ row holding an ID, a title and its content.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspFaqRow implements Serializable {

    public String ID;
    public String Title;
    public String Content;

}
