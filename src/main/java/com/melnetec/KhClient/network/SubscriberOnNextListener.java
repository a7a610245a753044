/*
 * Single-method callback that receives one value of type T.
 */
package com.melnetec.KhClient.network;

public interface SubscriberOnNextListener<T> {
    public void onNext(T t);
}
