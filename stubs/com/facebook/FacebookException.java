/* Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): called members only. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
