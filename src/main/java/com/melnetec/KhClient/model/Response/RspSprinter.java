/*
 * Serializable sprinter record: id, name, phone number, full and thumbnail profile image, and a
 * rate string.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspSprinter implements Serializable {

    public String sprinterID;
    public String name;
    public String phoneNumber;
    public String profileImage;
    public String profileImageThumbnail;
    public String rate;
}
