/*
 * A plain mutable holder. Every field stays null until its setter is called, and nothing checks
 * that the mime type, name and uri describe the same item.
 */
package com.velvonex.customer.picselect;

import android.net.Uri;

/**
 * A picture or video picked as an attachment of a feedback message. Kept in memory only.
 */
public class LocalMedia {
    /**
     * "image/jpeg" or "video/mp4".
     */
    private String mimeType;
    private String fileName;
    private Uri uri;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
