/*
 * An immutable pair set once in the constructor.
 */
package com.velvonex.sdk.bean;

/**
 * Display name and size in bytes of a picked file.
 */
public class FileInfo {

    private String fileName;
    /**
     * A byte count, for example 2048 for 2 KiB.
     */
    private long size;

    public FileInfo(String fileName, long size) {
        this.fileName = fileName;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }
}
