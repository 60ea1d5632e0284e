// Stands in for the Facebook SDK (facebook-core): com.facebook.GraphResponse.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The response body, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
