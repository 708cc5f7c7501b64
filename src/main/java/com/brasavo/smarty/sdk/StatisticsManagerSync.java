package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same wrapper pattern for StatisticsManager. It also covers the Object methods equals, hashCode,
 * toString, notify and notifyAll, each run through Sync.runOnUIThread.
 */
public class StatisticsManagerSync {
  /**
   * Uses StatisticsManager's logger category, so tracing is switched on for that class, not this
   * one.
   */
  public static final Logger logger = LoggerFactory.getLogger(StatisticsManager.class);

  /**
   * @param statisticsManager
   *            . Object to call method equals on, on the UI thread.
   * @param obj
   *            . The reference object with which to compare.
   * @return {@code true} if this object is the same as the obj
   * argument; {@code false} otherwise.
   */
  public static boolean equals(final StatisticsManager statisticsManager, final Object obj) {
    final Profiler profiler = new Profiler("StatisticsManager.equals", logger.isTraceEnabled());
    final boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
      public Boolean apply() {
        return statisticsManager.equals( obj);
      }
    }, RuntimeException.class, profiler);
    profiler.log(StatisticsManagerSync.logger, "arg0: {}", obj);
    return result;
  }

  /**
   * @param statisticsManager
   *            . Object to call method getMyStatistics on, on the UI thread.
   * @return Returns pending result object for Statistics of logged in user {@link com.brasavo.smarty.sdk.UserStatistics}
   */
  public static PendingResult<UserStatistics> getMyStatistics(final StatisticsManager statisticsManager) {
    final Profiler profiler = new Profiler("StatisticsManager.getMyStatistics", logger.isTraceEnabled());
    // The PendingResult is created by the wrapped call and returned as is; this wrapper does not
    // wait for the statistics to arrive.
    final PendingResult<UserStatistics> result = Sync.runOnUIThread(new Sync.Func<PendingResult<UserStatistics>, RuntimeException>() {
      public PendingResult<UserStatistics> apply() {
        return statisticsManager.getMyStatistics();
      }
    }, RuntimeException.class, profiler);
    profiler.log(StatisticsManagerSync.logger);
    return result;
  }

  /**
   * @param statisticsManager
   *            . Object to call method hashCode on, on the UI thread.
   * @return a hash code value for this object.
   */
  public static int hashCode(final StatisticsManager statisticsManager) {
    final Profiler profiler = new Profiler("StatisticsManager.hashCode", logger.isTraceEnabled());
    // The Integer from apply is unboxed into an int here, so a null result would throw
    // NullPointerException before logging.
    final int result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
      public Integer apply() {
        return statisticsManager.hashCode();
      }
    }, RuntimeException.class, profiler);
    profiler.log(StatisticsManagerSync.logger);
    return result;
  }

  /**
   * @param statisticsManager
   *            . Object to call method notify on, on the UI thread.
   */
  public static void notify(final StatisticsManager statisticsManager) {
    final Profiler profiler = new Profiler("StatisticsManager.notify", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      public Void apply() {
        // Object.notify requires the thread running it to hold statisticsManager's monitor. Here
        // that is the thread executing apply, not the caller.
        synchronized (statisticsManager) {
          statisticsManager.notify();
        }
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(StatisticsManagerSync.logger);
  }

  /**
   * @param statisticsManager
   *            . Object to call method notifyAll on, on the UI thread.
   */
  public static void notifyAll(final StatisticsManager statisticsManager) {
    final Profiler profiler = new Profiler("StatisticsManager.notifyAll", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      public Void apply() {
        synchronized (statisticsManager) {
          statisticsManager.notifyAll();
        }
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(StatisticsManagerSync.logger);
  }

  /**
   * @param statisticsManager
   *            . Object to call method toString on, on the UI thread.
   * @return a string representation of the object.
   */
  public static String toString(final StatisticsManager statisticsManager) {
    final Profiler profiler = new Profiler("StatisticsManager.toString", logger.isTraceEnabled());
    final String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
      public String apply() {
        return statisticsManager.toString();
      }
    }, RuntimeException.class, profiler);
    profiler.log(StatisticsManagerSync.logger);
    return result;
  }

}
