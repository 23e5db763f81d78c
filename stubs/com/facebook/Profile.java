/* Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): called members only. */
package com.facebook;

/**
 * The signed-in stand-in account. Its id, name and e-mail come from the system properties
 * facebook.id, facebook.name and facebook.email.
 */
public class Profile {
    static Profile current;
    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Signs the stand-in account in. */
    static void signIn() {
        current = new Profile(System.getProperty("facebook.id", "100001"), System.getProperty("facebook.name", "Facebook Rider"));
        AccessToken.current = new AccessToken(current.id);
    }
}
