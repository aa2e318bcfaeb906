// Stand-in for Google Sign-In's GoogleSignInApi: reads what the sign-in screen returned (no server here).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInApi {
    // No data means the sign-in screen was cancelled; otherwise the chosen account is signed in.
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        String id = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(id != null ? id : "player");
        return new GoogleSignInResult(GoogleSignIn.lastSignedInAccount);
    }
}
