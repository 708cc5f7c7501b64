/*
 * Static wrappers that run each MatchHistoryManager method on the UI thread and hand the result
 * back to the caller. Every wrapper follows the same steps: build a Profiler named after the
 * method, with timing output only when trace logging is on; pass the call to Sync.runOnUIThread
 * inside a Sync.Func; log the arguments through the profiler; then return the result. The wrappers
 * keep no state of their own beyond the shared logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper of MatchHistoryManager that runs each call on the UI thread.
 */

public class MatchHistoryManagerSync {
  /**
   * Keyed to MatchHistoryManager rather than this class, so the wrappers' trace output appears
   * under the wrapped class's logger name.
   */
  public static final Logger logger = LoggerFactory.getLogger(MatchHistoryManager.class);

  static public boolean equals(final MatchHistoryManager self, final Object obj) {
    // The second argument makes profiling depend on trace logging, so the timing output costs
    // little when trace is off.
    Profiler profiler = new Profiler("MatchHistoryManager.equals", logger.isTraceEnabled());
    // Sync.Func's second type parameter is RuntimeException, so apply can throw no checked
    // exception and the wrapper declares none.
    boolean res = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
      @Override public Boolean apply() { return self.equals(obj); }},
      RuntimeException.class, profiler);
    // Logging runs after the UI-thread call, so if the call throws, the arguments are not logged.
    profiler.log(logger, "arg0: {}", obj);
    return res;
  }

  /**
   * Runs {@link MatchHistoryManager#getMatchHistory(int, int)} on the UI thread.
   */
  static public PendingResult<PaginatedResult<MatchHistoryRecord>> getMatchHistory(final MatchHistoryManager self, final int offset, final int limit) {
    Profiler profiler = new Profiler("MatchHistoryManager.getMatchHistory", logger.isTraceEnabled());
    PendingResult<PaginatedResult<MatchHistoryRecord>> res = Sync.runOnUIThread(new Sync.Func<PendingResult<PaginatedResult<MatchHistoryRecord>>, RuntimeException>() {
      // Only the PendingResult is fetched on the UI thread; this wrapper does not wait for the
      // page of records to arrive.
      @Override public PendingResult<PaginatedResult<MatchHistoryRecord>> apply() { return self.getMatchHistory(offset, limit); }},
      RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}, arg1: {}", offset, limit);
    return res;
  }

  static public int hashCode(final MatchHistoryManager self) {
    Profiler profiler = new Profiler("MatchHistoryManager.hashCode", logger.isTraceEnabled());
    // The boxed Integer from apply is unboxed into the int result.
    int res = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
      @Override public Integer apply() { return self.hashCode(); }},
      RuntimeException.class, profiler);
    profiler.log(logger);
    return res;
  }

  static public void notify(final MatchHistoryManager self) {
    Profiler profiler = new Profiler("MatchHistoryManager.notify", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      // Object.notify throws IllegalMonitorStateException unless the thread running it holds
      // self's monitor, and that thread is the UI thread here, not the caller, so apply takes it.
      @Override public Void apply() { synchronized (self) { self.notify(); }
        return null; }},
      RuntimeException.class, profiler);
    profiler.log(logger);
  }

  static public void notifyAll(final MatchHistoryManager self) {
    Profiler profiler = new Profiler("MatchHistoryManager.notifyAll", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      // Takes self's monitor on the UI thread for the same reason as in notify.
      @Override public Void apply() { synchronized (self) { self.notifyAll(); }
        return null; }},
      RuntimeException.class, profiler);
    profiler.log(logger);
  }

  /**
   * Runs {@link MatchHistoryManager#reportMatch(boolean, long)} on the UI thread.
   */
  static public PendingResult<Void> reportMatch(final MatchHistoryManager self, final boolean won, final long score) {
    Profiler profiler = new Profiler("MatchHistoryManager.reportMatch", logger.isTraceEnabled());
    PendingResult<Void> res = Sync.runOnUIThread(new Sync.Func<PendingResult<Void>, RuntimeException>() {
      // Returns the PendingResult as soon as reportMatch returns, without waiting for the report
      // to complete.
      @Override public PendingResult<Void> apply() { return self.reportMatch(won, score); }},
      RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}, arg1: {}", won, score);
    return res;
  }

  static public String toString(final MatchHistoryManager self) {
    Profiler profiler = new Profiler("MatchHistoryManager.toString", logger.isTraceEnabled());
    String res = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
      @Override public String apply() { return self.toString(); }},
      RuntimeException.class, profiler);
    profiler.log(logger);
    return res;
  }
}
