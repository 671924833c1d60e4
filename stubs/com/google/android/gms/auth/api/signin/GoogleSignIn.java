// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), not served as a jar: the sign-in service
// is not rebuilt. The signed-in account lives outside the app, as in Play services; this keeps it for the process.
// Google's sign-in screen is not rebuilt either: its result names the account by its email under
// AccountManager.KEY_ACCOUNT_NAME and its display name under "displayName".
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount account;

    /**
     * The options are ignored in this stub, while Play services applies them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = (data == null) ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null)
            return new Task<>(null, new ApiException(GoogleSignInClient.SIGN_IN_CANCELLED));
        account = new GoogleSignInAccount(email, data.getStringExtra("displayName"));
        return new Task<>(account, null);
    }
}
