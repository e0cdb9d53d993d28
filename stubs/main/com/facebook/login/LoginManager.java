// Stand-in for the Facebook SDK's LoginManager: Facebook sign-in is not rebuilt; a login asks the Facebook app and completes with the access_token/user_id extras that its result intent is handed (a cancel when it carries none).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((LoginCallbackManager) callbackManager).callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.facebook.katana");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
    }

    public static class LoginCallbackManager implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return false;
            }
            String token = data == null ? null : data.getStringExtra("access_token");
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra("user_id"))));
            }
            return true;
        }
    }
}
