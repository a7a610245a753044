package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

/**
 * 查询地址簿
 */
public class ReqQueryExpAddress implements Serializable {
}
