/*
 * Runs a caller-supplied function either on the calling thread (run) or on the Android main looper
 * thread (runOnUIThread), and hands its value or declared exception back to the caller. Both paths
 * go through runInternal, which stores the value or a matching exception in a Result holder. The
 * caller then rethrows the stored exception on its own thread, so failures cross the thread hop
 * with their type intact. For the UI path, the caller posts a runnable and waits up to 100 ms on a
 * Lock. If the main thread does not finish in time, the queued runnable is removed and fn runs on
 * the calling thread instead.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync {
    private static final Logger logger = LoggerFactory.getLogger(Sync.class);

    /**
     * Resolved once at class load; the thread and handler below both come from this main looper.
     */
    private static final Looper uiThreadLooper = Looper.getMainLooper();
    private static final Thread uiThread = uiThreadLooper.getThread();
    private static final Handler uiThreadHandler = new Handler(uiThreadLooper);

    /**
     * Works like a supplier that may throw. ExceptionType is matched at runtime through the Class
     * argument, because generic types are erased.
     */
    public interface Func<ResultType, ExceptionType extends Throwable> {
        ResultType apply() throws ExceptionType;
    }

    public static <ResultType, ExceptionType extends Throwable> ResultType run(final Func<ResultType, ExceptionType> fn, final Class<ExceptionType> fnExceptionClass, final Profiler profiler) throws ExceptionType {
        Result<ResultType, ExceptionType> result =
                new Result<>();

        runInternal(fn, fnExceptionClass, result, profiler);

        // Exceptions of the declared type were caught and stored by runInternal, so they are
        // rethrown here with their original type.
        if (result.exception != null) {
            throw result.exception;
        }

        return result.result;
    }

    public static <ResultType, ExceptionType extends Throwable> ResultType runOnUIThread(final Func<ResultType, ExceptionType> fn, final Class<ExceptionType> fnExceptionClass, final Profiler profiler) throws ExceptionType {
        final Result<ResultType, ExceptionType> result =
                new Result<>();

        try {
            profiler.begin("UIThreadSync");

            // Posting from the main thread would queue the message behind this very call, so the
            // wait could only time out; running directly avoids that.
            if (uiThread.equals(Thread.currentThread())) {
                runInternal(fn, fnExceptionClass, result, profiler);
            } else {
                final Lock lock = new Lock();
                // The monitor is taken before posting, so the runnable cannot enter its own
                // synchronized block, and so cannot notify, until wait below releases it.
                synchronized (lock) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            synchronized (lock) {
                                // Skipped when the waiting thread has already run fn itself.
                                if (lock.blocked) {
                                    runInternal(fn, fnExceptionClass, result, profiler);
                                    lock.blocked = false;
                                    lock.notify();
                                }
                            }
                        }
                    };

                    if (uiThreadHandler.post(runnable)) {
                        try {
                            // wait releases the monitor for at most 100 ms. On return it must
                            // reacquire the monitor, so if the main thread is still inside fn,
                            // this thread blocks until the runnable exits. As a result, blocked is
                            // read only after fn has finished there or has not started.
                            lock.wait(100);

                            if (lock.blocked) {
                                logger.error(
                                        "UI thread is probably stall (didn't respond in {}ms). "
                                                + "Posting message on current thread instead.\n"
                                                + "currentThreadStackTrace:\n{}\n"
                                                + "uiThreadStackTrace:\n{}",
                                        100,
                                        new StackTracePrinter(Thread.currentThread().getStackTrace(), 4),
                                        new StackTracePrinter(uiThread.getStackTrace(), 4)
                                );

                                // Drops the posted runnable if it has not started yet, then runs
                                // fn on this thread instead. A runnable already taken off the queue
                                // finds blocked cleared and skips fn.
                                uiThreadHandler.removeCallbacks(runnable);
                                lock.blocked = false;

                                runInternal(fn, fnExceptionClass, result, profiler);
                            }
                        } catch (InterruptedException exception) {
                            // Reported as unchecked so the method signature needs to declare only
                            // ExceptionType.
                            throw new RuntimeException(
                                    "Posting message to ui thread was interrupted.",
                                    exception
                            );
                        }
                    } else {
                        // post returned false, so the message was never queued and fn did not run;
                        // no fallback to the current thread is attempted.
                        throw new RuntimeException("Posting message to ui thread failed.");
                    }
                }
            }
        } finally {
            profiler.end();
        }

        if (result.exception != null) {
            throw result.exception;
        }

        return result.result;
    }

    private static <ResultType, ExceptionType extends Throwable> void runInternal(
            Func<ResultType, ExceptionType> fn,
            Class<ExceptionType> fnExceptionClass,
            Result<ResultType, ExceptionType> result,
            Profiler profiler
    ) {
        profiler.begin("Run");

        try {
            result.result = fn.apply();
        } catch (Throwable exception) {
            // Throwables outside the declared type are not stored; they are logged and wrapped.
            // For example, with RuntimeException.class an IllegalStateException is stored and
            // later rethrown by the caller, while an AssertionError leaves here wrapped in a
            // RuntimeException.
            if (!fnExceptionClass.isInstance(exception)) {
                logger.error("Encountered unexpected exception.", exception);
                throw new RuntimeException("Unexpected exception", exception);
            }

            result.exception = fnExceptionClass.cast(exception);
        }

        profiler.end();
    }

    /**
     * Carries fn's outcome out of the runnable. At most one of the two fields is set, and both
     * stay null when fn returns null.
     */
    private static class Result<ResultType, ExceptionType extends Throwable> {
        private ResultType result;
        private ExceptionType exception;
    }

    private static class Lock {
        /**
         * Cleared by the runnable after fn has completed, or by the waiter when it runs fn itself.
         * The waiter reads it to tell completion from timeout.
         */
        private boolean blocked = true;
    }
}
