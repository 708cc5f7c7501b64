/*
 * Adapts a DelegateCallback to PendingResult.OnCancelListener: onCancel invokes the delegate
 * synchronously on the calling thread through Sync.run, then logs the profile. Identity rests on
 * the int given to the constructor, not on the delegate.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallback;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingResultOnCancelListenerOnCancelUnity implements PendingResult.OnCancelListener {
    public static final Logger logger = LoggerFactory.getLogger(PendingResult.OnCancelListener.class);

    private int hashCode;
    private DelegateCallback delegate;

    public PendingResultOnCancelListenerOnCancelUnity(
            int hashCode,
            DelegateCallback delegate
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

        // Two listeners built with the same int are equal even if their delegates differ, which
        // keeps equals consistent with hashCode above.
        return this.hashCode == ((PendingResultOnCancelListenerOnCancelUnity) other).hashCode;
    }

    public void onCancel() {
        Profiler profiler = new Profiler("PendingResultOnCancelListenerOnCancelUnity.onCancel", logger.isTraceEnabled());

        // Runtime exceptions from the delegate are rethrown by Sync.run, so when one occurs
        // profiler.log below is skipped.
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                delegate.call();
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    public DelegateCallback getDelegate() {
        return this.delegate;
    }
}
