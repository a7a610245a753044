package com.melnetec.KhClient.application;

/**
 * Flags one screen raises for another to reload its list when it shows again.
 */
public class ApplicationTrigger {
    public static boolean IsNeedRefreshSearchHistoryList = false;
    public static boolean IsNeedRefreshAddressBook = false;
}
