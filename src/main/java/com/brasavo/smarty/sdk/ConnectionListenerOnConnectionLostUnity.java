/*
 * Adapts ConnectionListener so that only lost-connection events reach a DelegateCallbackO.
 * onConnectionLost hands the Smarty to delegate.call through Sync.run under a Profiler; the other
 * two callbacks are empty. Equality and hashing depend solely on the constructor's int.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionListenerOnConnectionLostUnity implements ConnectionListener {
    public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

    /**
     * Hash is the supplied number itself, matching what equals compares.
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Exact class match is required, so subclasses and other listener kinds with the same
        // number are not equal.
        if (object == null || getClass() != object.getClass()) return false;

        ConnectionListenerOnConnectionLostUnity that = (ConnectionListenerOnConnectionLostUnity) object;
        return hashCode == that.hashCode;
    }

    private int hashCode;
    private DelegateCallbackO delegate;

    /**
     * The delegate plays no part in equality, so two instances with the same number but different
     * delegates compare equal.
     */
    public ConnectionListenerOnConnectionLostUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public void onConnection(Smarty smarty) {

    }

    @Override
    public void onConnectionLost(final Smarty smarty) {
        Profiler profiler = new Profiler("ConnectionListenerOnConnectionLostUnity.onConnectionLost", logger.isTraceEnabled());

        // The delegate is called via Sync.run, and a thrown exception skips profiler.log.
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
    public void onConnectionFailed(Smarty smarty) {

    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }

}
