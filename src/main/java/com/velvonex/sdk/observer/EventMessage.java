/*
 * Mutable event holder whose public what and obj fields are filled directly by the sender.
 */
package com.velvonex.sdk.observer;

/**
 * An SDK event for the observers, shaped like android.os.Message. what: 1 app created, 4 pay
 * success, 5 login success, 8 enter game, 9 role created, 11 role updated, 12 tracked event.
 * obj is usually a Map&lt;String, Object&gt; with the event data.
 */
public class EventMessage {

    public int what;

    /**
     * This field is untyped, so a receiver casts it according to the value of what.
     */
    public Object obj;

    public EventMessage() {
    }

    public EventMessage(int what) {
        this.what = what;
    }
}
