/*
 * Serializable version record: code, name, download URL, remark and size, all kept as strings.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspVersion implements Serializable{

    public String versionCode;
    public String versionName;
    public String downloadURL;
    public String remark;
    public String size;
}
