/* Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): called members only. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** The Graph "me" request, answered from the signed-in stand-in account. */
public class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, no Graph API call is made. The token and parameters such as fields are
     * ignored, and id, name and email come from Profile.
     */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        Profile profile = Profile.getCurrentProfile();
        try {
            if (profile != null) {
                me.put("id", profile.getId());
                me.put("name", profile.getName());
                me.put("email", System.getProperty("facebook.email", profile.getId() + "@facebook.invalid"));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
