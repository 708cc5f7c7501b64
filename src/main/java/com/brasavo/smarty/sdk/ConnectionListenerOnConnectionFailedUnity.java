/*
 * Adapts ConnectionListener so that only connection-failure events reach a DelegateCallbackO.
 * onConnectionFailed passes the Smarty to delegate.call through Sync.run under a Profiler, while
 * onConnection and onConnectionLost do nothing. Identity rests only on the int given to the
 * constructor.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionListenerOnConnectionFailedUnity implements ConnectionListener {
    public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

    /**
     * Returns the constructor's number unchanged, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // The getClass test means a listener of another class with the same number is never equal
        // to this one.
        if (object == null || getClass() != object.getClass()) return false;

        ConnectionListenerOnConnectionFailedUnity that = (ConnectionListenerOnConnectionFailedUnity) object;
        return hashCode == that.hashCode;
    }

    private int hashCode;
    private DelegateCallbackO delegate;

    /**
     * For example, an instance built with (7, a) equals one built with (7, b), so a fresh instance
     * with the same number matches a stored one in hash-based collections.
     */
    public ConnectionListenerOnConnectionFailedUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public void onConnection(Smarty smarty) {

    }

    @Override
    public void onConnectionLost(Smarty smarty) {

    }

    @Override
    public void onConnectionFailed(final Smarty smarty) {
        Profiler profiler = new Profiler("ConnectionListenerOnConnectionFailedUnity.onConnectionFailed", logger.isTraceEnabled());

        // Uses Sync.run rather than runOnUIThread. The log call below runs only if Sync.run
        // returns normally.
        Sync.<Void, RuntimeException>run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }

}
