// Stand-in for Google Play services' Auth: Google sign-in is not rebuilt; a sign-in completes with the account id and id token that its result intent is handed (GoogleSignInApi.EXTRA_ID / EXTRA_ID_TOKEN).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            // Unlike Google's sign-in intent, which opens Play services' own sign-in screen, this
            // one is only a view action aimed at the Play services package, with the server client
            // id as an extra.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.gms");
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options != null && options.getServerClientId() != null) {
                intent.putExtra("serverClientId", options.getServerClientId());
            }
            return intent;
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Nothing is signed out here, and success is handed back at once, whereas Play
            // services clears the signed-in account before its result arrives.
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            if (id == null) {
                return new GoogleSignInResult(null, Status.RESULT_CANCELED);
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    };

    private Auth() {
    }
}
