/*
 * Gates analytics events and keeps at most one listener wrapper per name for a shared measurement
 * delegate. logEvent runs three EventValidator checks in turn and drops the event silently at the
 * first failure. Events that pass are wrapped in a q1_2 and handed to the e1_2 client held as the
 * delegate's target. registerListener stores a ListenerProxy for "fiam" or a ListenerRelay for
 * "clx" in the concurrent listeners map and returns a Handle; any other name, or a name already
 * holding a wrapper, yields null.
 */
package analytics2;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.q1_2;

import drag.DragCallback;

import j$.util.concurrent.ConcurrentHashMap;

import proxies.ListenerProxy;

import relays.ListenerRelay;

import support.Delegate;
import support.Handle;

import validation.EventValidator;

public final class EventDispatcher implements AnalyticsListener {

    public static volatile EventDispatcher instance = null;

    public final Delegate measurement;
    /**
     * Maps a registration name to its wrapper; the concurrent map lets threads read and write it
     * without external locking.
     */
    public final ConcurrentHashMap<String, Object> listeners;

    public EventDispatcher(Delegate measurement){
        // Fails at construction if the delegate is null, so later calls can read
        // measurement.target without checking.
        DragCallback.checkNotNull(measurement);
        this.measurement = measurement;
        this.listeners = new ConcurrentHashMap<String, Object>();
    }

    @Override
    public final void logEvent(final String origin, final String name, Bundle param) {
        if (!EventValidator.isValidOrigin(origin)) {
            return;
        }
        if (!EventValidator.isValidEvent(param, name)) {
            return;
        }
        if (!EventValidator.isAllowedForOrigin(origin, name, param)) {
            return;
        }
        // For origin "clx" and event "_ae", "_r" is set to 1 in the caller's bundle before
        // forwarding, so the caller sees the change.
        if ("clx".equals(origin) && "_ae".equals(name)) {
            param.putLong("_r", 1L);
        }
        e1_2 client = (e1_2) this.measurement.target;
        // getClass() throws NullPointerException if the delegate's target is null.
        client.getClass();
        client.f(new q1_2(client, origin, name, param, true));
    }

    @Override
    public final Handle registerListener(Handle listener, String eventName) {
        if (!EventValidator.isValidOrigin(eventName)) {
            return null;
        }
        // Blocks a second registration for a name that already has a non-null wrapper; an empty
        // name skips the lookup but then matches neither "fiam" nor "clx" and returns null.
        boolean hasSameListener = (!eventName.isEmpty() && this.listeners.containsKey(eventName) &&
                this.listeners.get(eventName) != null);
        if (hasSameListener) {
            return null;
        }
        Object listenerProxy = null;
        if ("fiam".equals(eventName)) {
            listenerProxy = new ListenerProxy(this.measurement, listener);
        }
        else if ("clx".equals(eventName)) {
            listenerProxy = new ListenerRelay(this.measurement, listener);
        }
        if (listenerProxy != null) {
            this.listeners.put(eventName, listenerProxy);
            return new Handle(this, eventName, 25);
        }
        return null;
    }
}
