/*
 * Wraps every Error factory and accessor as a static method that runs the call through
 * Sync.runOnUIThread, one method per operation. Each method follows the same steps: it makes a
 * Profiler named "Error.<method>" whose enabled flag is whether trace logging is on, passes an
 * anonymous Sync.Func that makes the real call, together with RuntimeException.class and the
 * profiler, to Sync.runOnUIThread, then logs the profiler with the arguments and returns the
 * result. Wrappers for instance methods take the Error as their first argument.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorSync {

    /**
     * Public, and named after Error rather than this class, so its entries appear under Error's
     * logger name; its trace level also decides whether each Profiler is enabled.
     */
    public static final Logger logger = LoggerFactory.getLogger(Error.class);

    public static Error createAuthenticationError() {
        // The profiler is created before the call and passed to Sync.runOnUIThread, so the call
        // runs while the profiler is active.
        Profiler profiler = new Profiler("Error.createAuthenticationError", logger.isTraceEnabled());

        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createAuthenticationError();
            }
        }, RuntimeException.class, profiler);

        // Logged only after runOnUIThread returns, so the log entry comes after the call has
        // finished.
        profiler.log(logger);
        return result;
    }

    /**
     * errorCode is final because the anonymous Func captures it; the mapping from code to id is
     * done in Error.createAuthenticationError(short).
     */
    public static Error createAuthenticationError(final short errorCode) {
        Profiler profiler = new Profiler("Error.createAuthenticationError", logger.isTraceEnabled());

        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createAuthenticationError(errorCode);
            }
        }, RuntimeException.class, profiler);

        // The code is logged as arg0, in the same "arg0: {}" pattern the other wrappers use.
        profiler.log(logger, "arg0: {}", errorCode);
        return result;
    }

    /**
     * Same steps as the others, with no arguments to log.
     */
    public static Error createConnectionError() {
        Profiler profiler = new Profiler("Error.createConnectionError", logger.isTraceEnabled());

        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createConnectionError();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Produces the INTERNAL_ERROR id, the same one getId returns for a malformed object.
     */
    public static Error createInternalError() {
        Profiler profiler = new Profiler("Error.createInternalError", logger.isTraceEnabled());

        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createInternalError();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Both arguments are captured by the anonymous Func and logged together after the call.
     */
    public static Error createSmartFoxError(final Short errorCode, final String msg) {
        Profiler profiler = new Profiler("Error.createSmartFoxError", logger.isTraceEnabled());

        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createSmartFoxError(errorCode, msg);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}, arg1: {}", errorCode, msg);
        return result;
    }

    /**
     * min and key become the "min" param and the fieldName of the new error.
     */
    public static Error createValueTooShortError(final int min, final String key) {
        Profiler profiler = new Profiler("Error.createValueTooShortError", logger.isTraceEnabled());

        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createValueTooShortError(min, key);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}, arg1: {}", min, key);
        return result;
    }

    /**
     * Error does not override equals, so this is the identity comparison from Object.
     */
    public static boolean equals(final Error error, final Object obj) {
        Profiler profiler = new Profiler("Error.equals", logger.isTraceEnabled());

        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return error.equals(obj);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", obj);
        return result;
    }

    /**
     * formatted is passed to the wrapped object's getDump; the wrapper gives no fallback if that
     * object is null.
     */
    public static String getDump(final Error error, final boolean formatted) {
        Profiler profiler = new Profiler("Error.getDump", logger.isTraceEnabled());

        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.getDump(formatted);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", formatted);
        return result;
    }

    /**
     * Returns the fieldName entry, which Error's own constructor writes as null when no field
     * applies.
     */
    public static String getFieldName(final Error error) {
        Profiler profiler = new Profiler("Error.getFieldName", logger.isTraceEnabled());

        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.getFieldName();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Keeps Error.getId's fallback: an invalid error gives INTERNAL_ERROR here too.
     */
    public static String getId(final Error error) {
        Profiler profiler = new Profiler("Error.getId", logger.isTraceEnabled());

        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.getId();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Reads from the error's params object; the value is boxed, and the key is logged as arg0.
     */
    public static Integer getIntParam(final Error error, final String key) {
        Profiler profiler = new Profiler("Error.getIntParam", logger.isTraceEnabled());

        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return error.getIntParam(key);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", key);
        return result;
    }

    /**
     * Returns the params object taken from the wrapped error.
     */
    public static ISFSObject getParams(final Error error) {
        Profiler profiler = new Profiler("Error.getParams", logger.isTraceEnabled());

        ISFSObject result = Sync.runOnUIThread(new Sync.Func<ISFSObject, RuntimeException>() {
            @Override
            public ISFSObject apply() {
                return error.getParams();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Same lookup as getIntParam, but for short values such as the smartfox errorCode param.
     */
    public static Short getShortParam(final Error error, final String key) {
        Profiler profiler = new Profiler("Error.getShortParam", logger.isTraceEnabled());

        Short result = Sync.runOnUIThread(new Sync.Func<Short, RuntimeException>() {
            @Override
            public Short apply() {
                return error.getShortParam(key);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", key);
        return result;
    }

    /**
     * Error does not override hashCode, so this is the identity hash; the Func yields an Integer,
     * which is unboxed on return.
     */
    public static int hashCode(final Error error) {
        Profiler profiler = new Profiler("Error.hashCode", logger.isTraceEnabled());

        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return error.hashCode();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Returns the flag that Error computed once when it was built.
     */
    public static boolean isValid(final Error error) {
        Profiler profiler = new Profiler("Error.isValid", logger.isTraceEnabled());

        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return error.isValid();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Wakes one thread waiting on this Error's monitor; the synchronized block is required because
     * Object.notify throws IllegalMonitorStateException unless the caller holds the monitor.
     */
    public static void notify(final Error error) {
        Profiler profiler = new Profiler("Error.notify", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (error) {
                    error.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * Same as notify, but wakes every thread waiting on the monitor.
     */
    public static void notifyAll(final Error error) {
        Profiler profiler = new Profiler("Error.notifyAll", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (error) {
                    error.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * Gives Error's own "{Error error: ...}" format.
     */
    public static String toString(final Error error) {
        Profiler profiler = new Profiler("Error.toString", logger.isTraceEnabled());

        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.toString();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }
}
