/*
 * Works like ApiCallBack with a third argument, and is usable as a three-parameter lambda.
 */
package com.velvonex.sdk.iapi.callback;

/**
 * A result callback with a second payload, e.g. a page of messages plus the total page count.
 */
@FunctionalInterface
public interface ApiCallSecBack<T, U> {

    void onFinished(int code, T data, U extra);
}
