/*
 * Callback invoked when the user cancels a cancelable progress dialog.
 */
package com.melnetec.KhClient.network;

public interface ProgressCancelListener {
    void onCancelProgress();

}
