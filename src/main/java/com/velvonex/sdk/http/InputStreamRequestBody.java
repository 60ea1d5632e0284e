/*
 * Streams the content behind a content Uri as an OkHttp request body. contentLength asks the
 * ContentResolver for an asset file descriptor to report the size, and writeTo opens an input
 * stream and copies it into the sink through Okio. Both reach the resolver through the app Context
 * held by AndroidManager, so nothing is buffered or cached in this object beyond the type and Uri.
 */
package com.velvonex.sdk.http;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.velvonex.sdk.base.AndroidManager;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body that streams the content behind a content Uri (e.g. a picked picture) without
 * loading it into memory.
 */
public class InputStreamRequestBody extends RequestBody {
    private final MediaType contentType;
    private final Uri uri;

    public InputStreamRequestBody(MediaType contentType, Uri uri) {
        this.contentType = contentType;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    /**
     * Size of the content, or -1 when the provider does not know it.
     */
    @Override
    public long contentLength() {
        // Any exception while opening the descriptor gives -1, the same as a provider that reports
        // no length. OkHttp treats -1 as an unknown length.
        try (AssetFileDescriptor fd = resolver().openAssetFileDescriptor(uri, "r")) {
            return fd == null ? -1 : fd.getLength();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new stream is opened on every call, so writeTo can run more than once for the same
        // body.
        InputStream in = resolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        // Try-with-resources closes the Okio source, and with it the input stream, even when
        // writeAll throws midway.
        try (Source source = Okio.source(in)) {
            sink.writeAll(source);
        }
    }

    private static ContentResolver resolver() {
        return AndroidManager.getIns().getContext().getContentResolver();
    }
}
