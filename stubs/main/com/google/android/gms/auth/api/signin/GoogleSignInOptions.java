// Stand-in for Google Play services' GoogleSignInOptions: which parts of the identity a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * Unlike Play services, whose default already asks for the user id and basic profile, this
     * default asks for neither.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);

    private final boolean requestId;
    private final boolean requestEmail;
    private final String serverClientId;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail, String serverClientId) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            requestId = options.requestId;
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail, serverClientId);
        }
    }
}
