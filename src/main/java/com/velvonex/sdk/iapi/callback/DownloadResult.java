/*
 * Holds either a File or an error String in one Object field. Callers tell them apart with
 * instanceof on getObject's result.
 */
package com.velvonex.sdk.iapi.callback;

import java.io.File;

/**
 * Result of a download: the downloaded File on success, or an error text on failure. getObject
 * returns whichever was given.
 */
public class DownloadResult {

    private Object object;

    public DownloadResult(File file) {
        this.object = file;
    }

    public DownloadResult(String error) {
        this.object = error;
    }

    public Object getObject() {
        return object;
    }
}
