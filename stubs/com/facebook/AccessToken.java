/* Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): called members only. */
package com.facebook;

/** The token of the stand-in account while it is signed in. */
public class AccessToken {
    static AccessToken current;
    private final String userId;

    AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + "}";
    }
}
