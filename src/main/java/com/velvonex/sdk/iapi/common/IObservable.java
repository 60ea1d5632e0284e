/*
 * Observer-pattern subject that registers and removes observers, then broadcasts an EventMessage,
 * or no message at all with notifyObservers().
 */
package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

/**
 * Subject side of the SDK event bus (implemented by ObserverManager).
 */
public interface IObservable {

    void addObserver(IObserver o);

    void deleteObserver(IObserver o);

    void deleteObservers();

    void notifyObservers();

    void notifyObservers(EventMessage message);
}
