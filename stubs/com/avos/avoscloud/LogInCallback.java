// Stand-in for the LeanCloud SDK's sign-in callback.
package com.avos.avoscloud;

public abstract class LogInCallback<T> {
    public abstract void done(T user, AVException e);
}
