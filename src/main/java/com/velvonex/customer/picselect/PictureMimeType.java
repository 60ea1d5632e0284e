package com.velvonex.customer.picselect;

/**
 * MIME type checks for attachments.
 */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    /**
     * A prefix test: "video/mp4" gives true, while "image/jpeg" and null give false.
     */
    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
}
