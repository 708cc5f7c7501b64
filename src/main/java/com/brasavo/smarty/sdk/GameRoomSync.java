/*
 * Gives static wrappers around a GameRoom, each taking the room as its first argument. Each one
 * packs the real call into a Sync.Func and hands it to Sync.runOnUIThread along with a Profiler
 * named "GameRoom.<method>". After that returns, it logs the Profiler, with the call's arguments
 * where it has any. Results come back through the Func's type parameter and are returned to the
 * caller, while void calls return null from the Func. The class keeps no state beyond the shared
 * logger, and none of its methods calls another.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

public class GameRoomSync {
	/**
	 * Uses GameRoom's logger category rather than this class's own, so these lines sit beside the
	 * "GameRoom.<method>" Profiler names.
	 */
	public static final Logger logger = LoggerFactory.getLogger(GameRoom.class);
	
	/**
	 * The Profiler is built with the trace flag as it stands at call time, and the listener is
	 * logged as arg0 only after runOnUIThread returns normally, so a thrown exception skips the
	 * log line.
	 */
	public static void addCountdownListener(final GameRoom room, final GameRoom.CountdownListener listener) {
		Profiler profiler = new Profiler("GameRoom.addCountdownListener", logger.isTraceEnabled());
		// room and listener are final so the anonymous Func can capture them; the Void result is
		// discarded.
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.addCountdownListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	/**
	 * Same pattern as addCountdownListener; a GameRoomMessageListenerOnMessageUnity wrapper fits
	 * this parameter type.
	 */
	public static void addMessageListener(final GameRoom room, final GameRoom.MessageListener listener) {
		Profiler profiler = new Profiler("GameRoom.addMessageListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.addMessageListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	/**
	 * Same pattern; a GameRoomStateListenerOnStateChangeUnity wrapper fits this parameter type.
	 */
	public static void addStateListener(final GameRoom room, final GameRoom.StateListener listener) {
		Profiler profiler = new Profiler("GameRoom.addStateListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.addStateListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	/**
	 * Takes the Room.UserListener type rather than a listener type nested in GameRoom.
	 */
	public static void addUserListener(final GameRoom room, final Room.UserListener listener) {
		Profiler profiler = new Profiler("GameRoom.addUserListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.addUserListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	/**
	 * Same pattern; a GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity wrapper fits
	 * this parameter type.
	 */
	public static void addUserResourcesLoadedListener(final GameRoom room, final GameRoom.UserResourcesLoadedListener listener) {
		Profiler profiler = new Profiler("GameRoom.addUserResourcesLoadedListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.addUserResourcesLoadedListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	/**
	 * The Func's Boolean is unboxed into ret on assignment, and the listener is logged after the
	 * answer is obtained.
	 */
	public static boolean containsCountdownListener(final GameRoom room, final GameRoom.CountdownListener listener) {
		Profiler profiler = new Profiler("GameRoom.containsCountdownListener", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.containsCountdownListener(listener);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
		return ret;
	}
	
	/**
	 * Whether a wrapper rebuilt with the same number is found depends on the room's own lookup;
	 * the wrappers in this package compare by that number alone.
	 */
	public static boolean containsMessageListener(final GameRoom room, final GameRoom.MessageListener listener) {
		Profiler profiler = new Profiler("GameRoom.containsMessageListener", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.containsMessageListener(listener);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
		return ret;
	}
	
	public static boolean containsStateListener(final GameRoom room, final GameRoom.StateListener listener) {
		Profiler profiler = new Profiler("GameRoom.containsStateListener", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.containsStateListener(listener);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
		return ret;
	}
	
	public static boolean containsUserListener(final GameRoom room, final Room.UserListener listener) {
		Profiler profiler = new Profiler("GameRoom.containsUserListener", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.containsUserListener(listener);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
		return ret;
	}
	
	public static boolean containsUserResourcesLoadedListener(final GameRoom room, final GameRoom.UserResourcesLoadedListener listener) {
		Profiler profiler = new Profiler("GameRoom.containsUserResourcesLoadedListener", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.containsUserResourcesLoadedListener(listener);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
		return ret;
	}
	
	/**
	 * Static counterpart of equals that takes the room first; its two-parameter signature means it
	 * does not override Object.equals.
	 */
	public static boolean equals(final GameRoom room, final Object obj) {
		Profiler profiler = new Profiler("GameRoom.equals", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.equals(obj);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", obj);
		return ret;
	}
	
	/**
	 * Keeps the Integer type on return, so no unboxing happens here, unlike getId and getMaxUsers,
	 * which return int.
	 */
	public static Integer getCountdownValue(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.getCountdownValue", logger.isTraceEnabled());
		Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() {
				return room.getCountdownValue();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	/**
	 * The Integer the Func yields is unboxed by the int return type.
	 */
	public static int getId(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.getId", logger.isTraceEnabled());
		Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() {
				return room.getId();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	/**
	 * The collection is returned just as the room handed it back; this method makes no copy.
	 */
	public static Collection<User> getJoinedUsers(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.getJoinedUsers", logger.isTraceEnabled());
		Collection<User> ret = Sync.runOnUIThread(new Sync.Func<Collection<User>, RuntimeException>() {
			@Override
			public Collection<User> apply() {
				return room.getJoinedUsers();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	/**
	 * Unboxed to int on return, like getId.
	 */
	public static int getMaxUsers(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.getMaxUsers", logger.isTraceEnabled());
		Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() {
				return room.getMaxUsers();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	/**
	 * Only the timing is logged; the returned name is not.
	 */
	public static String getName(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.getName", logger.isTraceEnabled());
		String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return room.getName();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	public static User getStartingPlayer(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.getStartingPlayer", logger.isTraceEnabled());
		User ret = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() {
			@Override
			public User apply() {
				return room.getStartingPlayer();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	/**
	 * The enum value passes through the Func's type parameter unchanged.
	 */
	public static GameRoom.State getState(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.getState", logger.isTraceEnabled());
		GameRoom.State ret = Sync.runOnUIThread(new Sync.Func<GameRoom.State, RuntimeException>() {
			@Override
			public GameRoom.State apply() {
				return room.getState();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	/**
	 * id is logged as arg0 after the lookup, and the user found is returned but not logged.
	 */
	public static User getUserById(final GameRoom room, final int id) {
		Profiler profiler = new Profiler("GameRoom.getUserById", logger.isTraceEnabled());
		User ret = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() {
			@Override
			public User apply() {
				return room.getUserById(id);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", id);
		return ret;
	}
	
	/**
	 * Static counterpart of hashCode that passes through whatever the room's own hashCode returns,
	 * unboxed to int.
	 */
	public static int hashCode(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.hashCode", logger.isTraceEnabled());
		Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() {
				return room.hashCode();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	public static boolean isMeStarts(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.isMeStarts", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.isMeStarts();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
	/**
	 * user is logged as arg0 after the check; the boolean answer itself is not logged.
	 */
	public static boolean isUserResourcesLoaded(final GameRoom room, final User user) {
		Profiler profiler = new Profiler("GameRoom.isUserResourcesLoaded", logger.isTraceEnabled());
		boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return room.isUserResourcesLoaded(user);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", user);
		return ret;
	}
	
	/**
	 * Wakes one thread waiting on the room's monitor; because this static method takes a
	 * parameter, it does not clash with the final no-argument Object.notify.
	 */
	public static void notify(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.notify", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				// Object.notify throws IllegalMonitorStateException unless the current thread
				// holds the object's monitor, so the lock is taken inside the Func, on whichever
				// thread runs it.
				synchronized (room) {
					room.notify();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}
	
	/**
	 * Same as notify, but wakes every thread waiting on the room's monitor.
	 */
	public static void notifyAll(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.notifyAll", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				// Needed for the same reason as in notify: notifyAll also requires holding the
				// monitor.
				synchronized (room) {
					room.notifyAll();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}
	
	/**
	 * Forwards a server extension command and its ISFSObject parameters to the room; both are
	 * logged afterwards as arg0 and arg1.
	 */
	public static void onSmartFoxExtensionRequest(final GameRoom room, final String cmd, final ISFSObject params) {
		Profiler profiler = new Profiler("GameRoom.onSmartFoxExtensionRequest", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.onSmartFoxExtensionRequest(cmd, params);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", cmd, params);
	}
	
	/**
	 * Passes the SmartFox BaseEvent straight to the room, and the event is logged as arg0.
	 */
	public static void onSmartFoxRoomVariablesUpdate(final GameRoom room, final BaseEvent event) {
		Profiler profiler = new Profiler("GameRoom.onSmartFoxRoomVariablesUpdate", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.onSmartFoxRoomVariablesUpdate(event);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", event);
	}
	
	/**
	 * Mirrors addCountdownListener: room first, listener logged as arg0 once runOnUIThread
	 * returns.
	 */
	public static void removeCountdownListener(final GameRoom room, final GameRoom.CountdownListener listener) {
		Profiler profiler = new Profiler("GameRoom.removeCountdownListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.removeCountdownListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	/**
	 * Removing a listener added earlier, or a wrapper rebuilt with the same number, relies on the
	 * room's own matching.
	 */
	public static void removeMessageListener(final GameRoom room, final GameRoom.MessageListener listener) {
		Profiler profiler = new Profiler("GameRoom.removeMessageListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.removeMessageListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	public static void removeStateListener(final GameRoom room, final GameRoom.StateListener listener) {
		Profiler profiler = new Profiler("GameRoom.removeStateListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.removeStateListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	public static void removeUserListener(final GameRoom room, final Room.UserListener listener) {
		Profiler profiler = new Profiler("GameRoom.removeUserListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.removeUserListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	public static void removeUserResourcesLoadedListener(final GameRoom room, final GameRoom.UserResourcesLoadedListener listener) {
		Profiler profiler = new Profiler("GameRoom.removeUserResourcesLoadedListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.removeUserResourcesLoadedListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
	
	/**
	 * All three sendMessage overloads share one Profiler name, so their log lines differ only in
	 * the arguments logged.
	 */
	public static void sendMessage(final GameRoom room, final Data message) {
		Profiler profiler = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.sendMessage(message);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", message);
	}
	
	/**
	 * Single-recipient variant; message and recipient are logged as arg0 and arg1.
	 */
	public static void sendMessage(final GameRoom room, final Data message, final User recipient) {
		Profiler profiler = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.sendMessage(message, recipient);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", message, recipient);
	}
	
	/**
	 * The recipients collection is passed on as given and logged whole as arg1.
	 */
	public static void sendMessage(final GameRoom room, final Data message, final Collection<User> recipients) {
		Profiler profiler = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.sendMessage(message, recipients);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", message, recipients);
	}
	
	/**
	 * The only argument is the room, so the Profiler is logged without extra arguments.
	 */
	public static void sendPong(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.sendPong", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.sendPong();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}
	
	public static void sendReady(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.sendReady", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.sendReady();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}
	
	/**
	 * Takes no user, unlike isUserResourcesLoaded, which asks about a given user.
	 */
	public static void setMyResourcesLoaded(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.setMyResourcesLoaded", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				room.setMyResourcesLoaded();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}
	
	/**
	 * Static counterpart of toString; its parameter keeps it from overriding Object.toString, and
	 * the returned text is not logged.
	 */
	public static String toString(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoom.toString", logger.isTraceEnabled());
		String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return room.toString();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return ret;
	}
	
}
