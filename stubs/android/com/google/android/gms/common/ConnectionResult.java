// Stand-in for Play services' ConnectionResult (com.google.android.gms.common; the Play services
// app is absent under Robolectric): the outcome of a check or a connection.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
