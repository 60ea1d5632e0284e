/*
 * Being a functional interface, this can be passed as a lambda taking the status code and the
 * typed result.
 */
package com.velvonex.sdk.iapi.callback;

/**
 * The result callback used throughout the SDK. code is one of the status codes in
 * Constants.StatusCode (0 usually means success); data depends on the call.
 */
@FunctionalInterface
public interface ApiCallBack<T> {

    void onFinished(int code, T data);
}
