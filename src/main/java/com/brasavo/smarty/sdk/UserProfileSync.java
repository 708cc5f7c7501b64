/*
 * Static wrappers that route each UserProfile operation through Sync.runOnUIThread and return
 * whatever that call yields. Every method follows the same three steps. It builds a Profiler named
 * after the wrapped UserProfile method, handing it the logger's current isTraceEnabled result. It
 * passes an anonymous Sync.Func, whose apply makes the real call on self or on UserProfile's
 * static methods, to Sync.runOnUIThread along with RuntimeException.class and that profiler. Then
 * it calls profiler.log, passing the arguments when there are any. Nothing is kept between calls
 * apart from the shared logger, and the profile passed as self holds all the data.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields; the profile always comes in as the first parameter, named self, and
 * static UserProfile methods are wrapped without one.
 */
public class UserProfileSync {
    /**
     * Created for UserProfile.class rather than this class, so trace output from these wrappers
     * appears under the profile's logger name; isTraceEnabled is read again for each new Profiler,
     * so turning trace on takes effect on the next call.
     */
    public static final Logger logger = LoggerFactory.getLogger(UserProfile.class);
    /**
     * The wrapped method returns nothing, so the Func is typed Void and apply returns null only to
     * satisfy the return type; the listener is logged once the call through Sync has come back.
     */
    public static void addUpdateListener(final UserProfile self, final UserProfile.UpdateListener listener) {
        final Profiler profiler = new Profiler("UserProfile.addUpdateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                self.addUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

	/**
	 * The Boolean from the Func is unboxed to boolean on return, so a null result from
	 * Sync.runOnUIThread would surface here as a NullPointerException rather than as false.
	 */
	public static boolean containsUpdateListener(final UserProfile self, final UserProfile.UpdateListener listener) {
        final Profiler profiler = new Profiler("UserProfile.containsUpdateListener", logger.isTraceEnabled());
        final Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return self.containsUpdateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return ret;
    }

	/**
	 * Returns a primitive boolean like containsUpdateListener, so the same unboxing rule applies;
	 * the variable name is logged as arg0 whatever the answer.
	 */
	public static boolean containsVariable(final UserProfile self, final String varName) {
        final Profiler profiler = new Profiler("UserProfile.containsVariable", logger.isTraceEnabled());
        final Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return self.containsVariable(varName);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", varName);
        return ret;
    }

	/**
	 * This delegates to the profile's own equals. obj may be any object, null included, and is
	 * passed through as is.
	 */
	public static boolean equals(final UserProfile self, final Object obj) {
        // Being static with two parameters, this overloads rather than overrides Object.equals and
        // is reached only by calling UserProfileSync.equals directly.
        final Profiler profiler = new Profiler("UserProfile.equals", logger.isTraceEnabled());
        final Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return self.equals(obj);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", obj);
        return ret;
    }

	public static String getAvatar(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getAvatar", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getAvatar();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Wraps a static UserProfile method, so there is no self parameter and profiler.log gets no
	 * arguments; only the Profiler name tells this apart from the other two static avatar wrappers
	 * in a trace.
	 */
	public static String getAvatarForAIPlayer() {
        final Profiler profiler = new Profiler("UserProfile.getAvatarForAIPlayer", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return UserProfile.getAvatarForAIPlayer();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Same shape as getAvatarForAIPlayer, calling the static getAvatarForOfflineUsage instead.
	 */
	public static String getAvatarForOfflineUsage() {
        final Profiler profiler = new Profiler("UserProfile.getAvatarForOfflineUsage", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return UserProfile.getAvatarForOfflineUsage();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * The list from the static call is returned by this method without a copy or wrapper of its
	 * own, and no arguments are logged.
	 */
	public static List<String> getAvatarsForPlayers() {
        final Profiler profiler = new Profiler("UserProfile.getAvatarsForPlayers", logger.isTraceEnabled());
        final List<String> ret = Sync.runOnUIThread(new Sync.Func<List<String>, RuntimeException>() {
            @Override
            public List<String> apply() {
                return UserProfile.getAvatarsForPlayers();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Returns the boxed Boolean without unboxing it, unlike containsVariable, so a null coming
	 * back from the profile reaches the caller as null instead of throwing.
	 */
	public static Boolean getBoolVariable(final UserProfile self, final String varName) {
        final Profiler profiler = new Profiler("UserProfile.getBoolVariable", logger.isTraceEnabled());
        final Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return self.getBoolVariable(varName);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", varName);
        return ret;
    }

	/**
	 * The getCity, getCountry, getDisplayName, getEmail and getFacebookId wrappers differ only in
	 * the profile getter they call and the Profiler name; none of them log arguments.
	 */
	public static String getCity(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getCity", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getCity();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	public static String getCountry(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getCountry", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getCountry();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	public static String getDisplayName(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getDisplayName", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getDisplayName();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	public static String getEmail(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getEmail", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getEmail();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	public static String getFacebookId(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getFacebookId", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getFacebookId();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Declared Integer rather than int, so the value passes through without unboxing and a null
	 * stays null; getYearOfBirth below works the same way.
	 */
	public static Integer getGender(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getGender", logger.isTraceEnabled());
        final Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return self.getGender();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Only varName is logged; the Integer looked up is returned unboxed-free, so a missing value
	 * can come back as null.
	 */
	public static Integer getIntVariable(final UserProfile self, final String varName) {
        final Profiler profiler = new Profiler("UserProfile.getIntVariable", logger.isTraceEnabled());
        final Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return self.getIntVariable(varName);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", varName);
        return ret;
    }

	/**
	 * Gives back the User the profile reports as its owner; that User's own fields can be read the
	 * same way through UserSync.
	 */
	public static User getOwner(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getOwner", logger.isTraceEnabled());
        final User ret = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() {
            @Override
            public User apply() {
                return self.getOwner();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Declared int while the Func yields Integer, so ret is unboxed on return and the null rule
	 * described for containsUpdateListener applies here too.
	 */
	public static int getSize(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getSize", logger.isTraceEnabled());
        final Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return self.getSize();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Same as getIntVariable but for String values, with varName as the only logged argument.
	 */
	public static String getStringVariable(final UserProfile self, final String varName) {
        final Profiler profiler = new Profiler("UserProfile.getStringVariable", logger.isTraceEnabled());
        final String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return self.getStringVariable(varName);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", varName);
        return ret;
    }

	public static Integer getYearOfBirth(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.getYearOfBirth", logger.isTraceEnabled());
        final Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return self.getYearOfBirth();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Static overload of hashCode that calls the profile's own hashCode inside the Func and
	 * unboxes the Integer on return, so its result matches self.hashCode().
	 */
	public static int hashCode(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.hashCode", logger.isTraceEnabled());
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
	 * Wakes a single thread waiting on the profile's monitor, running the wake-up through Sync
	 * like every other call here.
	 */
	public static void notify(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify throws IllegalMonitorStateException unless the calling thread
                // holds the object's monitor, so the lock on self is taken inside the Func, on
                // whichever thread Sync runs it.
                synchronized (self) {
                    self.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

	/**
	 * Same as notify but wakes every thread waiting on the profile's monitor, and takes the lock
	 * on self for the same reason.
	 */
	public static void notifyAll(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.notifyAll", logger.isTraceEnabled());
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
	 * Hands a SmartFoxServer ISFSArray to the profile; the array is logged as arg0 after the
	 * update has gone through Sync.
	 */
	public static void onProfileUpdate(final UserProfile self, final ISFSArray sfsProfile) {
        final Profiler profiler = new Profiler("UserProfile.onProfileUpdate", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                self.onProfileUpdate(sfsProfile);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", sfsProfile);
    }

	/**
	 * Counterpart of addUpdateListener; the listener is passed through unchanged, so UserProfile's
	 * own matching decides which registered listener is removed.
	 */
	public static void removeUpdateListener(final UserProfile self, final UserProfile.UpdateListener listener) {
        final Profiler profiler = new Profiler("UserProfile.removeUpdateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                self.removeUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

	/**
	 * Returns the PendingResult object that setBoolVariable produced inside the Func; this wrapper
	 * does not wait on it, so the caller must use that object to learn the outcome.
	 */
	public static PendingResult<Boolean> setBoolVariable(final UserProfile self, final String varName, final Boolean value) {
        final Profiler profiler = new Profiler("UserProfile.setBoolVariable", logger.isTraceEnabled());
        final PendingResult<Boolean> ret = Sync.runOnUIThread(new Sync.Func<PendingResult<Boolean>, RuntimeException>() {
            @Override
            public PendingResult<Boolean> apply() {
                return self.setBoolVariable(varName, value);
            }
        }, RuntimeException.class, profiler);
        // Both the variable name and the value are logged, as arg0 and arg1.
        profiler.log(logger, "arg0: {}, arg1: {}", varName, value);
        return ret;
    }

	/**
	 * Same as setBoolVariable for Integer values, returning the PendingResult without waiting on
	 * it.
	 */
	public static PendingResult<Integer> setIntVariable(final UserProfile self, final String varName, final Integer value) {
        final Profiler profiler = new Profiler("UserProfile.setIntVariable", logger.isTraceEnabled());
        final PendingResult<Integer> ret = Sync.runOnUIThread(new Sync.Func<PendingResult<Integer>, RuntimeException>() {
            @Override
            public PendingResult<Integer> apply() {
                return self.setIntVariable(varName, value);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", varName, value);
        return ret;
    }

	/**
	 * Same as setBoolVariable for String values, returning the PendingResult without waiting on
	 * it.
	 */
	public static PendingResult<String> setStringVariable(final UserProfile self, final String varName, final String value) {
        final Profiler profiler = new Profiler("UserProfile.setStringVariable", logger.isTraceEnabled());
        final PendingResult<String> ret = Sync.runOnUIThread(new Sync.Func<PendingResult<String>, RuntimeException>() {
            @Override
            public PendingResult<String> apply() {
                return self.setStringVariable(varName, value);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", varName, value);
        return ret;
    }

	public static DataArray toDataArray(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.toDataArray", logger.isTraceEnabled());
        final DataArray ret = Sync.runOnUIThread(new Sync.Func<DataArray, RuntimeException>() {
            @Override
            public DataArray apply() {
                return self.toDataArray();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Produces the profile as an ISFSArray, the same type onProfileUpdate accepts as input.
	 */
	public static ISFSArray toSFSProfile(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.toSFSProfile", logger.isTraceEnabled());
        final ISFSArray ret = Sync.runOnUIThread(new Sync.Func<ISFSArray, RuntimeException>() {
            @Override
            public ISFSArray apply() {
                return self.toSFSProfile();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

	/**
	 * Static and taking the profile, so this overloads rather than overrides Object.toString; it
	 * runs the profile's own toString through Sync.
	 */
	public static String toString(final UserProfile self) {
        final Profiler profiler = new Profiler("UserProfile.toString", logger.isTraceEnabled());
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
