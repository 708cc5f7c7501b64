/*
 * Static wrappers that route each User operation through Sync.runOnUIThread and return its result,
 * in the same pattern as UserProfileSync. Each builds a Profiler named after the wrapped User
 * method, with tracing passed in from this logger. An anonymous Sync.Func makes the call on self,
 * and profiler.log then records any arguments. Nothing is stored between calls.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSync {
    /**
     * Created for User.class, so trace lines from these wrappers appear under the User logger
     * name.
     */
    public static final Logger logger = LoggerFactory.getLogger(User.class);
    /**
     * A static overload, not an override of Object.equals; obj may be any object and goes to the
     * user's own equals unchanged, with the Boolean unboxed on return.
     */
    public static boolean equals(final User self, final Object obj) {
        final Profiler profiler = new Profiler("User.equals", logger.isTraceEnabled());
        final Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return self.equals(obj);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", obj);
        return ret;
    }

	/**
	 * The Integer from the Func is unboxed to int here, so a null result from Sync.runOnUIThread
	 * would throw NullPointerException instead of returning a number.
	 */
	public static int getId(final User self) {
        final Profiler profiler = new Profiler("User.getId", logger.isTraceEnabled());
        final Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return self.getId();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	public static String getName(final User self) {
        final Profiler profiler = new Profiler("User.getName", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getName();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Returns the user's UserProfile, whose fields can in turn be read through UserProfileSync in
	 * the same way.
	 */
	public static UserProfile getProfile(final User self) {
        final Profiler profiler = new Profiler("User.getProfile", logger.isTraceEnabled());
        final UserProfile ret = Sync.runOnUIThread(new Sync.Func<UserProfile, RuntimeException>() {
            @Override
            public UserProfile apply() {
                return self.getProfile();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Written with the full sfs2x.client.entities package because the simple name User in this
	 * package already means the SDK's own User class; returns whatever self.getSfsUser gives.
	 */
	public static sfs2x.client.entities.User getSfsUser(final User self) {
        final Profiler profiler = new Profiler("User.getSfsUser", logger.isTraceEnabled());
        final sfs2x.client.entities.User ret = Sync.runOnUIThread(new Sync.Func<sfs2x.client.entities.User, RuntimeException>() {
            @Override
            public sfs2x.client.entities.User apply() {
                return self.getSfsUser();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * The name is passed unchanged. Whatever User.getUserVariable returns for an unknown name comes
	 * straight back, and the name is logged after the call.
	 */
	public static UserVariable getUserVariable(final User self, final String name) {
        final Profiler profiler = new Profiler("User.getUserVariable", logger.isTraceEnabled());
        final UserVariable ret = Sync.runOnUIThread(new Sync.Func<UserVariable, RuntimeException>() {
            @Override
            public UserVariable apply() {
                return self.getUserVariable(name);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", name);
        return ret;
    }

	/**
	 * Returns the list the user gives back, with no copy made in this method, and logs no
	 * arguments.
	 */
	public static List<UserVariable> getUserVariables(final User self) {
        final Profiler profiler = new Profiler("User.getUserVariables", logger.isTraceEnabled());
        final List<UserVariable> ret = Sync.runOnUIThread(new Sync.Func<List<UserVariable>, RuntimeException>() {
            @Override
            public List<UserVariable> apply() {
                return self.getUserVariables();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * The int from the user's own hashCode is boxed for the Func and unboxed again here.
	 */
	public static int hashCode(final User self) {
        final Profiler profiler = new Profiler("User.hashCode", logger.isTraceEnabled());
        final Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return self.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Unboxed to boolean on return, with the same null rule as getId.
	 */
	public static boolean isItMe(final User self) {
        final Profiler profiler = new Profiler("User.isItMe", logger.isTraceEnabled());
        final Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return self.isItMe();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Wakes a single thread waiting on the user's monitor.
	 */
	public static void notify(final User self) {
        final Profiler profiler = new Profiler("User.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify throws IllegalMonitorStateException unless the current thread
                // holds the object's monitor, so the lock on self is taken inside the Func, on the
                // thread Sync runs it on.
                synchronized (self) {
                    self.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

	/**
	 * Same as notify but wakes every thread waiting on the user's monitor, taking the lock for the
	 * same reason.
	 */
	public static void notifyAll(final User self) {
        final Profiler profiler = new Profiler("User.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (self) {
                    self.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

	/**
	 * The collection is passed to the user unchanged and logged afterwards; nothing is returned,
	 * so the Func is Void and apply returns null.
	 */
	public static void setUserVariables(final User self, final Collection<UserVariable> userVariables) {
        final Profiler profiler = new Profiler("User.setUserVariables", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                self.setUserVariables(userVariables);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", userVariables);
    }

	/**
	 * Static and taking the user, so this overloads and does not replace User's own toString.
	 */
	public static String toString(final User self) {
        final Profiler profiler = new Profiler("User.toString", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }
}
