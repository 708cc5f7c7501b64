/*
 * Adapts ConnectionListener so that only successful-connection events reach a DelegateCallbackO.
 * onConnection passes the Smarty to delegate.call through Sync.run with profiling;
 * onConnectionLost and onConnectionFailed ignore their events. Identity is the int supplied at
 * construction, not the delegate.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionListenerOnConnectionUnity implements ConnectionListener {
    public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

    /**
     * Returning the stored number keeps equal instances hashing alike.
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Null and any object of a different runtime class are rejected before the cast.
        if (object == null || getClass() != object.getClass()) return false;

        ConnectionListenerOnConnectionUnity that = (ConnectionListenerOnConnectionUnity) object;
        return hashCode == that.hashCode;
    }

    private int hashCode;
    private DelegateCallbackO delegate;

    /**
     * For example, instances built with (3, a) and (3, b) are equal even though they hold
     * different delegates.
     */
    public ConnectionListenerOnConnectionUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public void onConnection(final Smarty smarty) {
        Profiler profiler = new Profiler("ConnectionListenerOnConnectionUnity.onConnection", logger.isTraceEnabled());

        // The call runs through Sync.run, not runOnUIThread, and profiling is logged only after a
        // normal return.
        Sync.<Void, RuntimeException>run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    @Override
    public void onConnectionLost(Smarty smarty) {

    }

    @Override
    public void onConnectionFailed(Smarty smarty) {

    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }

}
