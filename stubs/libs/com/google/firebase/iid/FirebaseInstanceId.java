// Stand-in for Firebase's FirebaseInstanceId, written from the app's callers: no network; the push
// token is whatever the host set with setToken, null until then.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** For the host: the token getToken returns from now on. */
    public void setToken(String token) {
        this.token = token;
    }
}
