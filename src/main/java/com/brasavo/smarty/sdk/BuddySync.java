/*
 * Static wrappers route each Buddy operation (listener registration, getters, setters, event
 * handlers and Object methods) through Sync.runOnUIThread, one wrapper per operation. Every method
 * follows the same order: build a Profiler labelled "Buddy.<method>", wrap the real call in an
 * anonymous Sync.Func, pass it to runOnUIThread with RuntimeException.class and the profiler, then
 * call profiler.log. Wrappers that produce a value return what runOnUIThread yields for the Func.
 * The one shared logger is the only static state.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields, so every wrapper works only on the Buddy passed as its first argument.
 */
public class BuddySync {
    /**
     * Keyed to Buddy.class rather than BuddySync, so these wrappers' output appears under the
     * Buddy logger category. Its trace level also decides, on each call, whether a Profiler
     * records.
     */
    public static final Logger logger = LoggerFactory.getLogger(Buddy.class);

    /**
     * Runs buddy.addBlockStateListener inside the Func. A Void Func must return null because Void
     * has no instances.
     */
    public static void addBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        // The name string is the label the profiler logs. The boolean enables profiling only while
        // trace logging is on, and it is read afresh each time the method is called.
        Profiler profiler = new Profiler("Buddy.addBlockStateListener", logger.isTraceEnabled());

        // The type witness <Void, RuntimeException> fixes the Func's result and exception types,
        // and RuntimeException.class matches the second one. Because that exception is unchecked,
        // callers need no throws clause.
        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // buddy and listener are declared final so the anonymous Func can capture them.
                buddy.addBlockStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        // Reached only if runOnUIThread returns normally; a thrown exception skips the log. The
        // "arg0" placeholder is filled with the listener, which is the first argument after buddy;
        // the buddy itself is never logged.
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Same path as addBlockStateListener, but for data-update listeners.
     */
    public static void addDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.addDataUpdateListener", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.addDataUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Same path again, but registers an online-state listener.
     */
    public static void addOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.addOnlineStateListener", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.addOnlineStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * The Func returns a boxed Boolean, which is unboxed when it is assigned to result. A null
     * coming back from Sync would therefore throw NullPointerException here, before anything is
     * logged.
     */
    public static boolean containsBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsBlockStateListener", logger.isTraceEnabled());

        boolean result = Sync.<Boolean, RuntimeException>runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() throws RuntimeException {
                return buddy.containsBlockStateListener(listener);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Queries the buddy for a data-update listener; the Boolean is unboxed in the same way as in
     * containsBlockStateListener.
     */
    public static boolean containsDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsDataUpdateListener", logger.isTraceEnabled());

        boolean result = Sync.<Boolean, RuntimeException>runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() throws RuntimeException {
                return buddy.containsDataUpdateListener(listener);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Reports whether the buddy holds the given online-state listener; the result is logged and
     * then returned.
     */
    public static boolean containsOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsOnlineStateListener", logger.isTraceEnabled());

        boolean result = Sync.<Boolean, RuntimeException>runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() throws RuntimeException {
                return buddy.containsOnlineStateListener(listener);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * A static overload taking the Buddy explicitly, not an override of Object.equals. It
     * delegates to buddy.equals(o) through Sync, and o is what gets logged as arg0.
     */
    public static boolean equals(final Buddy buddy, final Object o) {
        Profiler profiler = new Profiler("Buddy.equals", logger.isTraceEnabled());

        boolean result = Sync.<Boolean, RuntimeException>runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() throws RuntimeException {
                return buddy.equals(o);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", o);
        return result;
    }

    /**
     * Integer from the Func is unboxed to int on assignment, with the same null rule as the
     * Boolean wrappers.
     */
    public static int getId(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getId", logger.isTraceEnabled());

        int result = Sync.<Integer, RuntimeException>runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() throws RuntimeException {
                return buddy.getId();
            }
        }, RuntimeException.class, profiler);

        // The no-argument log form is used because getId takes nothing besides buddy.
        profiler.log(logger);
        return result;
    }

    public static String getName(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getName", logger.isTraceEnabled());

        // String needs no unboxing, so whatever runOnUIThread yields, null included, is returned
        // as is.
        String result = Sync.<String, RuntimeException>runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() throws RuntimeException {
                return buddy.getName();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    public static UserProfile getProfile(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getProfile", logger.isTraceEnabled());

        UserProfile result = Sync.<UserProfile, RuntimeException>runOnUIThread(new Sync.Func<UserProfile, RuntimeException>() {
            @Override
            public UserProfile apply() throws RuntimeException {
                return buddy.getProfile();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * The library entity type is fully qualified because the simple name Buddy in this package
     * refers to the SDK's own Buddy class.
     */
    public static sfs2x.client.entities.Buddy getSfsBuddy(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getSfsBuddy", logger.isTraceEnabled());

        sfs2x.client.entities.Buddy result = Sync.<sfs2x.client.entities.Buddy, RuntimeException>runOnUIThread(new Sync.Func<sfs2x.client.entities.Buddy, RuntimeException>() {
            @Override
            public sfs2x.client.entities.Buddy apply() throws RuntimeException {
                return buddy.getSfsBuddy();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Returns the buddy's UserState unchanged; setState below writes it through the same path.
     */
    public static UserState getState(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getState", logger.isTraceEnabled());

        UserState result = Sync.<UserState, RuntimeException>runOnUIThread(new Sync.Func<UserState, RuntimeException>() {
            @Override
            public UserState apply() throws RuntimeException {
                return buddy.getState();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * A static overload of hashCode, not an override; it returns buddy.hashCode() unboxed to int.
     */
    public static int hashCode(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.hashCode", logger.isTraceEnabled());

        int result = Sync.<Integer, RuntimeException>runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() throws RuntimeException {
                return buddy.hashCode();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Reads the blocked flag that setBlocked writes through the same path.
     */
    public static boolean isBlocked(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isBlocked", logger.isTraceEnabled());

        boolean result = Sync.<Boolean, RuntimeException>runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() throws RuntimeException {
                return buddy.isBlocked();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Forwards to buddy.isItMe and unboxes the Boolean it returns.
     */
    public static boolean isItMe(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isItMe", logger.isTraceEnabled());

        boolean result = Sync.<Boolean, RuntimeException>runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() throws RuntimeException {
                return buddy.isItMe();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Reads the online flag that setOnline writes.
     */
    public static boolean isOnline(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isOnline", logger.isTraceEnabled());

        boolean result = Sync.<Boolean, RuntimeException>runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() throws RuntimeException {
                return buddy.isOnline();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }

    /**
     * Static notify(Buddy) overloads the final Object.notify() rather than overriding it, and it
     * wakes one thread waiting on buddy's monitor.
     */
    public static void notify(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.notify", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // Object.notify requires the caller to hold the object's monitor, and without this
                // block it throws IllegalMonitorStateException. The lock is taken inside the Func,
                // so it is held on whichever thread Sync runs the Func.
                synchronized (buddy) {
                    buddy.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * Same as notify, but wakes every thread waiting on buddy's monitor.
     */
    public static void notifyAll(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.notifyAll", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // Holding buddy's monitor is again required by Object.notifyAll.
                synchronized (buddy) {
                    buddy.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * Forwards the block event to the buddy with no arguments, so only the method name is logged.
     */
    public static void onSmartFoxBuddyBlock(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyBlock", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.onSmartFoxBuddyBlock();
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * Forwards the online-state-change event in the same way as onSmartFoxBuddyBlock.
     */
    public static void onSmartFoxBuddyOnlineStateChange(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyOnlineStateChange", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.onSmartFoxBuddyOnlineStateChange();
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * The variables list is passed to the buddy as given and is then logged as arg0.
     */
    public static void onSmartFoxBuddyVariablesUpdate(final Buddy buddy, final List<String> variables) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyVariablesUpdate", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.onSmartFoxBuddyVariablesUpdate(variables);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", variables);
    }

    /**
     * Mirrors addBlockStateListener; which listener is removed depends on how Buddy matches the
     * argument.
     */
    public static void removeBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeBlockStateListener", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.removeBlockStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Mirrors addDataUpdateListener for removal.
     */
    public static void removeDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeDataUpdateListener", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.removeDataUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Mirrors addOnlineStateListener for removal.
     */
    public static void removeOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeOnlineStateListener", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.removeOnlineStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * isBlocked must be final to be captured; it is autoboxed when passed to the log call.
     */
    public static void setBlocked(final Buddy buddy, final boolean isBlocked) {
        Profiler profiler = new Profiler("Buddy.setBlocked", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.setBlocked(isBlocked);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", isBlocked);
    }

    /**
     * Writes the online flag that isOnline reads, with the boolean captured and then logged.
     */
    public static void setOnline(final Buddy buddy, final boolean isOnline) {
        Profiler profiler = new Profiler("Buddy.setOnline", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.setOnline(isOnline);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", isOnline);
    }

    /**
     * The state is passed through unchanged and then logged as arg0.
     */
    public static void setState(final Buddy buddy, final UserState state) {
        Profiler profiler = new Profiler("Buddy.setState", logger.isTraceEnabled());

        Sync.<Void, RuntimeException>runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                buddy.setState(state);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", state);
    }

    /**
     * A static overload of toString; it returns buddy.toString() as produced on the Sync path.
     */
    public static String toString(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.toString", logger.isTraceEnabled());

        String result = Sync.<String, RuntimeException>runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() throws RuntimeException {
                return buddy.toString();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return result;
    }
}
