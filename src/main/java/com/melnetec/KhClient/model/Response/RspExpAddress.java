/*
 * Serializable wrapper whose only field is a list of RspContact entries.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspExpAddress implements Serializable {

    public ArrayList<RspContact> MyContacts;


}
