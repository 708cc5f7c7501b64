/*
 * Adapts a DelegateCallbackOO to PendingResult.OnFinishListener: onFinish forwards the result and
 * error unchanged to the delegate on the calling thread through Sync.run, then logs the profile.
 * Equality and hashing use only the int given to the constructor.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingResultOnFinishListenerOnFinishUnity implements PendingResult.OnFinishListener {
    public static final Logger logger = LoggerFactory.getLogger(PendingResult.OnFinishListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public PendingResultOnFinishListenerOnFinishUnity(
            int hashCode,
            DelegateCallbackOO delegate
    ) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }

        // Only the stored int is compared, so listeners wrapping different delegates but built
        // with the same int are equal.
        return this.hashCode == ((PendingResultOnFinishListenerOnFinishUnity) other).hashCode;
    }

    public void onFinish(final Object result, final com.brasavo.smarty.sdk.Error error) {
        Profiler profiler = new Profiler("PendingResultOnFinishListenerOnFinishUnity.onFinish", logger.isTraceEnabled());

        // result and error are captured as finals and passed through as they are; either may be
        // null, and handling that is left to the delegate. A runtime exception from the delegate
        // propagates and skips the log call.
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                delegate.call(result, error);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() {
        return this.delegate;
    }
}
