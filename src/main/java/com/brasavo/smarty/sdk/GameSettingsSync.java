package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a wrapper implementing synchronous access to {@link GameSettings} object.
 * 
 * <p>
 * Each call is run on the UI thread and the calling thread is blocked until the result is obtained.
 * </p>
 * 
 * <p>
 * If exception occurs during synchronous method execution, it is rethrown at the calling side.
 * </p>
 * 
 * <p>
 * <strong>See the documentation of {@link GameSettings} object for details.</strong>
 * </p>
 */
public class GameSettingsSync {

    /**
     * Registered under GameSettings rather than under this wrapper, so trace output for these
     * calls is switched by the GameSettings logger level.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameSettings.class);

    /**
     * This is a wrapper for the {@link GameSettings#equals} method.
     * 
     * @param gameSettings instance that the method is called on. Typically, this is of no interest.
     * @param other the reference object with which to compare.
     * @return {@code true} if this object is the same as the object argument; {@code false} otherwise.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static boolean equals(final GameSettings gameSettings, final Object other) {
        // Profiling is on only when trace is enabled for this logger at the moment of the call.
        Profiler profiler = new Profiler("GameSettings.equals", logger.isTraceEnabled());
        // Blocks the calling thread until the UI thread has run the comparison. A RuntimeException
        // thrown there is rethrown here, so the log line below is skipped for a failed call.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return gameSettings.equals(other);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", other);
        return result;
    }

    /**
     * This is a wrapper for the {@link GameSettings#getNumOfPlayers} method.
     * 
     * @param gameSettings instance that the method is called on. Typically, this is of no interest.
     * @return the number of players.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static int getNumOfPlayers(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.getNumOfPlayers", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return gameSettings.getNumOfPlayers();
            }
        }, RuntimeException.class, profiler);
        // Logged only after a successful return. There are no arguments to record.
        profiler.log(logger);
        return result;
    }

    /**
     * This is a wrapper for the {@link GameSettings#hashCode} method.
     * 
     * @param gameSettings instance that the method is called on. Typically, this is of no interest.
     * @return a hash code value for this object.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static int hashCode(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.hashCode", logger.isTraceEnabled());
        // Even a call as cheap as a hash code is run on the UI thread and blocks until it
        // completes.
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return gameSettings.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * This is a wrapper for the {@link GameSettings#notify} method.
     * 
     * @param gameSettings instance that the method is called on. Typically, this is of no interest.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static void notify(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.notify", logger.isTraceEnabled());
        // With a Void result, the function must return null. Only the effect of the call on the UI
        // thread matters.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (gameSettings) {
                    gameSettings.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * This is a wrapper for the {@link GameSettings#notifyAll} method.
     * 
     * @param gameSettings instance that the method is called on. Typically, this is of no interest.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static void notifyAll(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (gameSettings) {
                    gameSettings.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * This is a wrapper for the {@link GameSettings#toString} method.
     * 
     * @param gameSettings instance that the method is called on. Typically, this is of no interest.
     * @return a string representation of the object.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static String toString(final GameSettings gameSettings) {
        // The string is built on the UI thread, so it reflects the object's state as seen there.
        Profiler profiler = new Profiler("GameSettings.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return gameSettings.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

}
