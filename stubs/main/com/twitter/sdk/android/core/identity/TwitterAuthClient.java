// Stand-in for Twitter Kit's TwitterAuthClient: Twitter sign-in is not rebuilt; authorize asks the Twitter app for a session (the caller reads the tk/ts/screen_name/user_id result extras) and reports a failure when no app takes the request.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final int REQUEST_CODE = 1002;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.twitter.android");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.failure(new TwitterException("No Twitter app to sign in with"));
        }
    }

    public void cancelAuthorize() {
    }
}
