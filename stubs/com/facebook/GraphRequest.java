// Stands in for the Facebook SDK (facebook-core): com.facebook.GraphRequest. Only GET "/me" is answered, from the test
// user that LoginManager.setTestUser set, for that user's unexpired token; anything else fails with no body.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** The callback runs on the main thread. */
    public void executeAsync() {
        // The answer is built at once on the calling thread and only the callback is posted,
        // unlike the Facebook SDK, which runs the request on a background thread.
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.isExpired() || httpMethod != HttpMethod.GET || !"/me".equals(graphPath)) {
            return null;
        }
        JSONObject user = LoginManager.testUserFor(accessToken.getToken());
        if (user == null) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject body = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (user.has(field.trim())) {
                    body.put(field.trim(), user.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return body;
    }
}
