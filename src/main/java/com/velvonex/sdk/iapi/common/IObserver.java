/*
 * The subject passes itself as the observable, so one observer can tell its sources apart.
 */
package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

/**
 * Receiver of SDK events; message may be null (notifyObservers()).
 */
public interface IObserver {

    void update(IObservable observable, EventMessage message);
}
