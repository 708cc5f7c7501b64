/*
 * Exposes each PendingResult operation as a static method that performs the call on the Android
 * main thread through Sync.runOnUIThread and blocks until it returns. Every method follows the
 * same pattern: create a Profiler named after the operation and told whether trace logging is on,
 * run one PendingResult call inside a Sync.Func, log the profile, and return the value. Only
 * RuntimeException is declared, so runtime exceptions thrown by PendingResult reach the caller
 * with their own type. Because profiler.log comes after the call, it is skipped in that case.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingResultSync {
    public static final Logger logger = LoggerFactory.getLogger(PendingResult.class);

    public static <ResultType> com.brasavo.smarty.sdk.Error getError(final PendingResult<ResultType> pendingResult) {
        Profiler profiler = new Profiler("PendingResult.getError", logger.isTraceEnabled());

        // If the main thread does not answer within 100 ms, Sync runs this getter on the calling
        // thread instead, so it is not guaranteed to execute on the main thread.
        com.brasavo.smarty.sdk.Error result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.Error, RuntimeException>() {
            public com.brasavo.smarty.sdk.Error apply() {
                return pendingResult.getError();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    public static <ResultType> PendingResult.OnCancelListener getOnCancelListener(final PendingResult<ResultType> pendingResult) {
        Profiler profiler = new Profiler("PendingResult.getOnCancelListener", logger.isTraceEnabled());

        PendingResult.OnCancelListener result = Sync.runOnUIThread(new Sync.Func<PendingResult.OnCancelListener, RuntimeException>() {
            public PendingResult.OnCancelListener apply() {
                return pendingResult.getOnCancelListener();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * The listener comes back typed with the PendingResult's own type argument; no wrapping
     * happens here.
     */
    public static <ResultType> PendingResult.OnFinishListener<ResultType> getOnFinishListener(final PendingResult<ResultType> pendingResult) {
        Profiler profiler = new Profiler("PendingResult.getOnFinishListener", logger.isTraceEnabled());

        PendingResult.OnFinishListener<ResultType> result = Sync.runOnUIThread(new Sync.Func<PendingResult.OnFinishListener<ResultType>, RuntimeException>() {
            public PendingResult.OnFinishListener<ResultType> apply() {
                return pendingResult.getOnFinishListener();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    public static <ResultType> ResultType getResult(final PendingResult<ResultType> pendingResult) {
        Profiler profiler = new Profiler("PendingResult.getResult", logger.isTraceEnabled());

        // The value from getResult, including null, is passed back to the caller as returned.
        ResultType result = Sync.runOnUIThread(new Sync.Func<ResultType, RuntimeException>() {
            public ResultType apply() {
                return pendingResult.getResult();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    public static <ResultType> void cancel(final PendingResult<ResultType> pendingResult) {
        Profiler profiler = new Profiler("PendingResult.cancel", logger.isTraceEnabled());

        // cancel returns nothing, so the Func yields null only to satisfy its Void type.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                pendingResult.cancel();
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    public static <ResultType> boolean isCancelled(final PendingResult<ResultType> pendingResult) {
        Profiler profiler = new Profiler("PendingResult.isCancelled", logger.isTraceEnabled());

        // The Func yields a Boolean, which is unboxed when assigned to the primitive result.
        boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return pendingResult.isCancelled();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    public static <ResultType> boolean isDone(final PendingResult<ResultType> pendingResult) {
        Profiler profiler = new Profiler("PendingResult.isDone", logger.isTraceEnabled());

        boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return pendingResult.isDone();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    public static <ResultType> void setOnCancelListener(final PendingResult<ResultType> pendingResult, final PendingResult.OnCancelListener listener) {
        Profiler profiler = new Profiler("PendingResult.setOnCancelListener", logger.isTraceEnabled());

        // The listener is captured by the anonymous Func and installed on whichever thread Sync
        // ends up using, the main thread or the caller after a timeout.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                pendingResult.setOnCancelListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        // Unlike the getters, the setters also pass the listener to the profile log, as arg0.
        profiler.log(logger, "arg0: {}", listener);
    }

    public static <ResultType> void setOnFinishListener(final PendingResult<ResultType> pendingResult, final PendingResult.OnFinishListener<ResultType> listener) {
        Profiler profiler = new Profiler("PendingResult.setOnFinishListener", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                pendingResult.setOnFinishListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
    }
}
