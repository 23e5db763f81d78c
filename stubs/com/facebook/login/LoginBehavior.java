/* Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): called members only. */
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
