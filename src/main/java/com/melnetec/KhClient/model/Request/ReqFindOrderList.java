/*
 * Page number and size as strings, plus an int Type that defaults to 0.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqFindOrderList implements Serializable {

    public String pageNum;
    public String pageSize;
    public int Type;
}
