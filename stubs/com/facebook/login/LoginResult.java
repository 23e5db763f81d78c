/* Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): called members only. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.HashSet;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> permissions;

    LoginResult(AccessToken accessToken, Set<String> permissions) {
        this.accessToken = accessToken;
        this.permissions = new HashSet<>(permissions);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return permissions;
    }
}
