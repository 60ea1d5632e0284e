package com.velvonex.sdk.database.api;

import io.reactivex.functions.Consumer;

/**
 * Receives the result of a database observable (see ObservableHelper), on the main thread.
 */
public interface CustomizeConsumer<T> extends Consumer<T> {
}
