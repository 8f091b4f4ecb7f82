// Stand-in for Google Play services' Auth: Google sign-in answers "not signed in" unless a
// test's own call has set an account and the sign-in screen gave answer data.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
        private GoogleSignInAccount mAccount;

        // Only tests call this: the account every later sign-in answers with (null: none).
        public void setSignedInAccount(GoogleSignInAccount account) {
            mAccount = account;
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(data != null ? mAccount : null);
        }
    }
}
