// Stand-in for Google Play services' Scope (com.google.android.gms.common.api), not served as a jar:
// the sign-in stand-in grants every scope.
package com.google.android.gms.common.api;

public class Scope {
    /**
     * The URI is dropped here, while Play services keeps it.
     */
    public Scope(String scopeUri) {
    }
}
