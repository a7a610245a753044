/*
 * Holds three spellings of a name, each starting as an empty string rather than null.
 */
package com.melnetec.KhClient.model;

public class CitySortToken {
    /**
     * 简拼
     */
    public String simpleSpell = "";

    /**
     * 全拼
     */
    public String wholeSpell = "";

    /**
     * 汉字
     */
    public String chName = "";
}
