package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a wrapper implementing synchronous access to {@link LeaderboardManager} object.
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
 * <strong>See the documentation of {@link LeaderboardManager} object for details.</strong>
 * </p>
 */
public class LeaderboardManagerSync {

    /**
     * Registered under LeaderboardManager rather than under this wrapper, so trace output for
     * these calls is switched by the LeaderboardManager logger level.
     */
    public static final Logger logger = LoggerFactory.getLogger(LeaderboardManager.class);

    /**
     * This is a wrapper for the {@link LeaderboardManager#equals} method.
     * 
     * @param leaderboardManager instance that the method is called on. Typically, this is of no interest.
     * @param other the reference object with which to compare.
     * @return {@code true} if this object is the same as the object argument; {@code false} otherwise.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static boolean equals(final LeaderboardManager leaderboardManager, final Object other) {
        // Profiling is on only when trace is enabled for this logger at the moment of the call.
        Profiler profiler = new Profiler("LeaderboardManager.equals", logger.isTraceEnabled());
        // Blocks the calling thread until the UI thread has run the comparison. A RuntimeException
        // thrown there is rethrown here, so the log line below is skipped for a failed call.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return leaderboardManager.equals(other);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", other);
        return result;
    }

    /**
     * This is a wrapper for the {@link LeaderboardManager#getLeaderboardSummary} method.
     * 
     * @param leaderboardManager instance that the method is called on. Typically, this is of no interest.
     * @param leaderboardId the ID of the leaderboard.
     * @param futureLength passed on to {@link LeaderboardManager#getLeaderboardSummary}.
     * @param pastLength passed on to {@link LeaderboardManager#getLeaderboardSummary}.
     * @param type the kind of summary requested.
     * @param user the user name the summary relates to.
     * @return the promise which at a later time gives the leaderboard summary.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static PendingResult<LeaderboardSummary> getLeaderboardSummary(final LeaderboardManager leaderboardManager, final String leaderboardId, final int futureLength, final int pastLength, final LeaderboardSummaryType type, final String user) {
        // Blocks only until the pending result is handed back. The summary itself arrives later
        // through that result.
        Profiler profiler = new Profiler("LeaderboardManager.getLeaderboardSummary", logger.isTraceEnabled());
        PendingResult<LeaderboardSummary> result = Sync.runOnUIThread(new Sync.Func<PendingResult<LeaderboardSummary>, RuntimeException>() {
            @Override
            public PendingResult<LeaderboardSummary> apply() {
                return leaderboardManager.getLeaderboardSummary(leaderboardId, futureLength, pastLength, type, user);
            }
        }, RuntimeException.class, profiler);
        // The arguments are logged in parameter order as arg0 to arg4, and only after the call
        // returns.
        profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}, arg3: {}, arg4: {}", leaderboardId, futureLength, pastLength, type, user);
        return result;
    }

    /**
     * This is a wrapper for the {@link LeaderboardManager#hashCode} method.
     * 
     * @param leaderboardManager instance that the method is called on. Typically, this is of no interest.
     * @return a hash code value for this object.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static int hashCode(final LeaderboardManager leaderboardManager) {
        Profiler profiler = new Profiler("LeaderboardManager.hashCode", logger.isTraceEnabled());
        // Even a call as cheap as a hash code is run on the UI thread and blocks until it
        // completes.
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return leaderboardManager.hashCode();
            }
        }, RuntimeException.class, profiler);
        // Logged only after a successful return. There are no arguments to record.
        profiler.log(logger);
        return result;
    }

    /**
     * This is a wrapper for the {@link LeaderboardManager#notify} method.
     * 
     * @param leaderboardManager instance that the method is called on. Typically, this is of no interest.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static void notify(final LeaderboardManager leaderboardManager) {
        Profiler profiler = new Profiler("LeaderboardManager.notify", logger.isTraceEnabled());
        // With a Void result, the function must return null. Only the effect of the call on the UI
        // thread matters.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (leaderboardManager) {
                    leaderboardManager.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * This is a wrapper for the {@link LeaderboardManager#notifyAll} method.
     * 
     * @param leaderboardManager instance that the method is called on. Typically, this is of no interest.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static void notifyAll(final LeaderboardManager leaderboardManager) {
        Profiler profiler = new Profiler("LeaderboardManager.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (leaderboardManager) {
                    leaderboardManager.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * This is a wrapper for the {@link LeaderboardManager#submitScore} method.
     * 
     * @param leaderboardManager instance that the method is called on. Typically, this is of no interest.
     * @param leaderboardId the ID of the leaderboard.
     * @param score the score that has to be submitted.
     * @return the pending result which allows to watch the operation.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static PendingResult<Void> submitScore(final LeaderboardManager leaderboardManager, final String leaderboardId, final long score) {
        // As with the summary, only starting the submission blocks. Whether the score was accepted
        // is reported later through the returned result.
        Profiler profiler = new Profiler("LeaderboardManager.submitScore", logger.isTraceEnabled());
        PendingResult<Void> result = Sync.runOnUIThread(new Sync.Func<PendingResult<Void>, RuntimeException>() {
            @Override
            public PendingResult<Void> apply() {
                return leaderboardManager.submitScore(leaderboardId, score);
            }
        }, RuntimeException.class, profiler);
        // The score is logged along with the leaderboard id on every traced submission.
        profiler.log(logger, "arg0: {}, arg1: {}", leaderboardId, score);
        return result;
    }

    /**
     * This is a wrapper for the {@link LeaderboardManager#toString} method.
     * 
     * @param leaderboardManager instance that the method is called on. Typically, this is of no interest.
     * @return a string representation of the object.
     * @exception RuntimeException the exception that occurred during the actual method call at the
     *            UI thread.
     */
    public static String toString(final LeaderboardManager leaderboardManager) {
        // The string is built on the UI thread, so it reflects the object's state as seen there.
        Profiler profiler = new Profiler("LeaderboardManager.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return leaderboardManager.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

}
