/*
 * Serializable holder for a single session id string.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspLogin implements Serializable {

    public String sessionid;

}
