/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.melnetec.KhClient.network;

public interface SubscriberOnRefreshListener {
    public void refresh();
}
