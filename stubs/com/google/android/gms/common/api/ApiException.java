// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api), not served as a jar.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * The status code is kept only in the message, unlike Play services, where getStatusCode()
     * returns it.
     */
    public ApiException(int statusCode) {
        super("status " + statusCode);
    }
}
