// Stand-in for Facebook login's GraphRequest: the me-request answers, on the main thread later,
// the token's account id, name and email.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    // The stand-in always answers the id, name and email fields.
    public void setParameters(Bundle parameters) {
    }

    /**
     * No request is made and nothing is returned; the library's executeAsync returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final Map<String, String> me = new HashMap<>();
        me.put("id", mToken.mUserId);
        me.put("name", mToken.mName);
        me.put("email", mToken.mEmail);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(new JSONObject(me), new GraphResponse());
            }
        });
    }
}
