// Stand-in for Google Play services' GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    /**
     * These two extra keys exist only in this stub, and Auth reads the sign-in result back from
     * them.
     */
    String EXTRA_ID = "googleSignInAccountId";
    String EXTRA_ID_TOKEN = "googleSignInAccountIdToken";

    Intent getSignInIntent(GoogleApiClient client);

    PendingResult<Status> signOut(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
