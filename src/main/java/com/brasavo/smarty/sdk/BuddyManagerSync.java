/*
 * Exposes BuddyManager's methods as static functions that take the manager as their first argument
 * and run the real call through Sync.runOnUIThread. Every function follows the same three steps.
 * It builds a Profiler named "BuddyManager." plus the method name, with tracing switched on only
 * when the logger has trace enabled. It runs the call and takes back its result. Then it logs the
 * profiler, adding the single argument as "arg0" where there is one. The profiler is logged only
 * after runOnUIThread returns normally, so a call that throws out of it writes no trace line.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyManagerSync {
	/**
	 * Keyed to BuddyManager rather than this class, so one logger level governs the trace output
	 * of every wrapper here.
	 */
	public static final Logger logger = LoggerFactory.getLogger(BuddyManager.class);

	/**
	 * The name is forwarded unchanged with no check here for null, empty or duplicate values; the
	 * manager's own rules apply.
	 */
	public static void addBlockedBuddy(final BuddyManager manager, final java.lang.String buddyName) {
		Profiler profiler = new Profiler("BuddyManager.addBlockedBuddy", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				manager.addBlockedBuddy(buddyName);
				// The Func's type parameter is Void, so null is the only value it can return; the
				// same holds for every void wrapper below.
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", buddyName);
	}

	public static void addBuddy(final BuddyManager manager, final java.lang.String buddyName) {
		Profiler profiler = new Profiler("BuddyManager.addBuddy", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				manager.addBuddy(buddyName);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", buddyName);
	}

	/**
	 * Registers whatever listener is given; no null check is made at this level.
	 */
	public static void addBuddyListener(final BuddyManager manager, final com.brasavo.smarty.sdk.BuddyManager.BuddyListener listener) {
		Profiler profiler = new Profiler("BuddyManager.addBuddyListener", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				manager.addBuddyListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * The numbered StateListener adapters compare equal whenever their numbers match, so an
	 * adapter built again with the same number is equal to the one registered here.
	 */
	public static void addStateListener(final BuddyManager manager, final com.brasavo.smarty.sdk.BuddyManager.StateListener listener) {
		Profiler profiler = new Profiler("BuddyManager.addStateListener", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				manager.addStateListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * runOnUIThread hands back the Func's Boolean, which is unboxed into the primitive res;
	 * containsStateListener, equals and hashCode use the same pattern.
	 */
	public static boolean containsBuddyListener(final BuddyManager manager, final com.brasavo.smarty.sdk.BuddyManager.BuddyListener listener) {
		Profiler profiler = new Profiler("BuddyManager.containsBuddyListener", logger.isTraceEnabled());

		boolean res = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() throws RuntimeException {
				return manager.containsBuddyListener(listener);
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);

		return res;
	}

	public static boolean containsStateListener(final BuddyManager manager, final com.brasavo.smarty.sdk.BuddyManager.StateListener listener) {
		Profiler profiler = new Profiler("BuddyManager.containsStateListener", logger.isTraceEnabled());

		boolean res = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() throws RuntimeException {
				return manager.containsStateListener(listener);
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);

		return res;
	}

	/**
	 * Static counterpart of Object.equals: the manager itself decides, and this wrapper adds only
	 * the thread hop and profiling.
	 */
	public static boolean equals(final BuddyManager manager, final java.lang.Object other) {
		Profiler profiler = new Profiler("BuddyManager.equals", logger.isTraceEnabled());

		boolean res = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() throws RuntimeException {
				return manager.equals(other);
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", other);

		return res;
	}

	/**
	 * The id is boxed for the log call, and whatever the manager returns for an id or name it does
	 * not know is passed back unchanged.
	 */
	public static com.brasavo.smarty.sdk.Buddy getBuddyById(final BuddyManager manager, final int id) {
		Profiler profiler = new Profiler("BuddyManager.getBuddyById", logger.isTraceEnabled());

		com.brasavo.smarty.sdk.Buddy res = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.Buddy, RuntimeException>() {
			@Override
			public com.brasavo.smarty.sdk.Buddy apply() throws RuntimeException {
				return manager.getBuddyById(id);
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", id);

		return res;
	}

	public static com.brasavo.smarty.sdk.Buddy getBuddyByName(final BuddyManager manager, final java.lang.String name) {
		Profiler profiler = new Profiler("BuddyManager.getBuddyByName", logger.isTraceEnabled());

		com.brasavo.smarty.sdk.Buddy res = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.Buddy, RuntimeException>() {
			@Override
			public com.brasavo.smarty.sdk.Buddy apply() throws RuntimeException {
				return manager.getBuddyByName(name);
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", name);

		return res;
	}

	/**
	 * The collection the manager returns is handed back as is, with no copy made here, so changes
	 * through it follow the manager's own rules.
	 */
	public static java.util.Collection<com.brasavo.smarty.sdk.Buddy> getMyBuddies(final BuddyManager manager) {
		Profiler profiler = new Profiler("BuddyManager.getMyBuddies", logger.isTraceEnabled());

		java.util.Collection<com.brasavo.smarty.sdk.Buddy> res = Sync.runOnUIThread(new Sync.Func<java.util.Collection<com.brasavo.smarty.sdk.Buddy>, RuntimeException>() {
			@Override
			public java.util.Collection<com.brasavo.smarty.sdk.Buddy> apply() throws RuntimeException {
				return manager.getMyBuddies();
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);

		return res;
	}

	public static com.brasavo.smarty.sdk.Buddy getMySelf(final BuddyManager manager) {
		Profiler profiler = new Profiler("BuddyManager.getMySelf", logger.isTraceEnabled());

		com.brasavo.smarty.sdk.Buddy res = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.Buddy, RuntimeException>() {
			@Override
			public com.brasavo.smarty.sdk.Buddy apply() throws RuntimeException {
				return manager.getMySelf();
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);

		return res;
	}

	public static com.brasavo.smarty.sdk.BuddyManager.State getState(final BuddyManager manager) {
		Profiler profiler = new Profiler("BuddyManager.getState", logger.isTraceEnabled());

		com.brasavo.smarty.sdk.BuddyManager.State res = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.BuddyManager.State, RuntimeException>() {
			@Override
			public com.brasavo.smarty.sdk.BuddyManager.State apply() throws RuntimeException {
				return manager.getState();
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);

		return res;
	}

	/**
	 * The Integer from the Func is unboxed into res, so the value returned is exactly the
	 * manager's own hashCode.
	 */
	public static int hashCode(final BuddyManager manager) {
		Profiler profiler = new Profiler("BuddyManager.hashCode", logger.isTraceEnabled());

		int res = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() throws RuntimeException {
				return manager.hashCode();
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);

		return res;
	}

	/**
	 * Object.notify throws IllegalMonitorStateException unless the calling thread holds the
	 * object's monitor, so the lock is taken inside the Func, on whichever thread runOnUIThread
	 * uses to run it.
	 */
	public static void notify(final BuddyManager manager) {
		Profiler profiler = new Profiler("BuddyManager.notify", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				// Taking the lock outside the Func would not help, because the monitor must be
				// held by the thread that actually executes notify.
				synchronized (manager) {
					manager.notify();
				}
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	/**
	 * Follows the same locking rule as notify, but wakes every thread waiting on the manager's
	 * monitor instead of one.
	 */
	public static void notifyAll(final BuddyManager manager) {
		Profiler profiler = new Profiler("BuddyManager.notifyAll", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				synchronized (manager) {
					manager.notifyAll();
				}
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	/**
	 * Removal takes the same path as addBuddy, and nothing here checks that the name was added
	 * before.
	 */
	public static void removeBuddy(final BuddyManager manager, final java.lang.String buddyName) {
		Profiler profiler = new Profiler("BuddyManager.removeBuddy", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				manager.removeBuddy(buddyName);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", buddyName);
	}

	public static void removeBuddyListener(final BuddyManager manager, final com.brasavo.smarty.sdk.BuddyManager.BuddyListener listener) {
		Profiler profiler = new Profiler("BuddyManager.removeBuddyListener", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				manager.removeBuddyListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * Whether a different but equal instance is removed depends on the manager; the numbered
	 * StateListener adapters are equal whenever their numbers match.
	 */
	public static void removeStateListener(final BuddyManager manager, final com.brasavo.smarty.sdk.BuddyManager.StateListener listener) {
		Profiler profiler = new Profiler("BuddyManager.removeStateListener", logger.isTraceEnabled());

		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				manager.removeStateListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * Runs toString through the same thread hop as the other calls, and the text comes back from
	 * the manager unchanged.
	 */
	public static java.lang.String toString(final BuddyManager manager) {
		Profiler profiler = new Profiler("BuddyManager.toString", logger.isTraceEnabled());

		java.lang.String res = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
			@Override
			public java.lang.String apply() throws RuntimeException {
				return manager.toString();
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);

		return res;
	}

}
