/*
 * Holder for one message attachment, read from and written to JSON by Gson. Gson takes the keys
 * from the field names, so the snake-case names are the wire format, and renaming a field changes
 * its JSON key.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;

/**
 * A message attachment. JSON keys: upload_url (PUT target), download_url, url (where the file is
 * served), filename, content_type, path (local content:// Uri of the file).
 */
public class upFileBean {

    /**
     * Each field is a plain String with no checks, and any of them may be null until it is set or
     * parsed.
     */
    private String upload_url;
    private String download_url;
    private String url;
    private String filename;
    private String content_type;
    private String path;

    public upFileBean() {
    }

    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // Under Gson's defaults null fields are left out of this JSON, so an unset path or
        // upload_url does not appear at all.
        return new Gson().toJson(this);
    }
}
