/* Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): called members only. */
package com.facebook;

/** Signs the stand-in account in and out, for LoginManager. */
public class StandInAccount {
    public static void signIn() {
        Profile.signIn();
    }

    public static void signOut() {
        Profile.current = null;
        AccessToken.current = null;
    }
}
