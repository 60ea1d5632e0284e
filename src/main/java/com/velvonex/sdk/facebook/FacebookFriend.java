/*
 * Holds a game request's id and its recipient ids, set once in the constructor and read through
 * getters; the list is stored as passed, not copied.
 */
package com.velvonex.sdk.facebook;

import java.util.List;

/**
 * Result of a Facebook game request, sent to the caller as JSON (requestId, requestRecipients).
 */
public class FacebookFriend {

    private String requestId;
    private List<String> requestRecipients;

    public FacebookFriend(String requestId, List<String> requestRecipients) {
        this.requestId = requestId;
        this.requestRecipients = requestRecipients;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<String> getRequestRecipients() {
        return requestRecipients;
    }
}
