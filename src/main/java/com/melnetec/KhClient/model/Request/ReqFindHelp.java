/*
 * Paging and language parameters, all strings, held in public fields set directly.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqFindHelp implements Serializable {
    public String pageNum;
    public String pageSize;
    public String lang;
}
