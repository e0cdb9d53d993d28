// Stand-in for the Facebook SDK's LoginManager: Facebook sign-in is not rebuilt; a login completes with the token handed to signInWith (a cancel when none was handed).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private AccessToken signInToken;
    private LoginCallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The identity that the next logins complete with.
     */
    public synchronized void signInWith(AccessToken token) {
        signInToken = token;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (LoginCallbackManager) callbackManager;
        this.callbackManager.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        LoginCallbackManager manager;
        AccessToken token;
        synchronized (this) {
            manager = callbackManager;
            token = signInToken;
        }
        AccessToken.setCurrentAccessToken(token);
        if (manager != null && manager.callback != null) {
            if (token != null) {
                manager.callback.onSuccess(new LoginResult(token));
            } else {
                manager.callback.onCancel();
            }
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public static class LoginCallbackManager implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
