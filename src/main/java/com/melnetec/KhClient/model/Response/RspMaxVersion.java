/*
 * Serializable wrapper nesting one RspVersion object in its version field.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspMaxVersion implements Serializable{

    public RspVersion version;


}
