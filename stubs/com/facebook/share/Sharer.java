// Stands in for the Facebook SDK (facebook-share): com.facebook.share.Sharer, only its Result.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
