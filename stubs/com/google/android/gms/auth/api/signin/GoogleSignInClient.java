// Stand-in for Google sign-in's GoogleSignInClient (com.google.android.gms.auth.api.signin), not served as a jar.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Succeeds only with an account signed in earlier in this process; Play services keeps the
     * signed-in account beyond the process.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.account;
        return new Task<>(account, (account == null) ? new ApiException(SIGN_IN_REQUIRED) : null);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return new Task<>(null, null);
    }
}
