package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

/**
 * The boxed Integer fields stay null when the no-arg constructor is used.
 */
public class ReqFineSitesByKeyword implements Serializable {

    /**
     * pageNum : int
     * pageSize : int
     * keyword : string
     */

    public Integer pageNum;
    public Integer pageSize;
    public String keyword;

    public ReqFineSitesByKeyword() {
    }

    /**
     * The int arguments are autoboxed.
     */
    public ReqFineSitesByKeyword(int pageNum,int pageSize,String keyword){
        this.pageNum=pageNum;
        this.pageSize=pageSize;
        this.keyword=keyword;
    }
}
