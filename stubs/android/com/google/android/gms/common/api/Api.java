// Stand-in for Play services' Api (the Play services app is absent under Robolectric): names an
// API a client is built for.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
