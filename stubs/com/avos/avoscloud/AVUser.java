// Stand-in for the LeanCloud SDK's user: no user until a session sign-in; a non-empty session
// token signs in a user named by that token, an empty one fails; logOut clears.
package com.avos.avoscloud;

import android.text.TextUtils;

public class AVUser {
    private static AVUser currentUser;
    private final String username;

    private AVUser(String username) {
        this.username = username;
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public String getUsername() {
        return username;
    }

    public static void logOut() {
        currentUser = null;
    }

    public static void becomeWithSessionTokenInBackground(String sessionToken, LogInCallback<AVUser> callback) {
        if (TextUtils.isEmpty(sessionToken)) {
            callback.done(null, new AVException("empty session token"));
            return;
        }
        currentUser = new AVUser(sessionToken);
        callback.done(currentUser, null);
    }
}
