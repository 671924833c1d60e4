// Stand-in for Google Play services' Scope (com.google.android.gms.common.api), not served as a jar.
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
