/*
 * Forwards each public operation of a Room through a static wrapper that packs the call into a
 * Sync.Func and passes it to Sync.runOnUIThread. Every wrapper repeats the same sequence: build a
 * Profiler labelled "Room.<method>" with the current trace flag, pass the Func,
 * RuntimeException.class and that profiler to runOnUIThread, then call profiler.log with the
 * arguments in "arg0: {}" form. Wrappers with a result return what runOnUIThread yields, while the
 * void ones return null from apply. Nothing is shared between calls except the static logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

@SuppressWarnings({"ClassWithoutLogger", "UtilityClass"})
public class RoomSync {
    @SuppressWarnings("StaticVariableOfConcreteClass")
    public static final Logger logger = LoggerFactory.getLogger(Room.class);

    public static void addUserListener(
            final Room room,
            final Room.UserListener listener
    ) {
        // The trace flag is read once here, before the call; a level change during the call does
        // not alter this profiler, and the same profiler is both handed to runOnUIThread and used
        // for the log line afterwards.
        final Profiler profiler = new Profiler(
                "Room.addUserListener",
                logger.isTraceEnabled()
        );

        // The Func's second type argument and the RuntimeException.class passed beside it name the
        // same exception type; every wrapper below keeps them paired.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                room.addUserListener(listener);

                // Void has no instances, so null is the only value apply can return, and
                // runOnUIThread's result is not used here.
                return null;
            }
        }, RuntimeException.class, profiler);

        // Reached only if runOnUIThread returns normally, so a call that throws leaves no arg0
        // line; the listener is formatted through its toString.
        profiler.log(logger, "arg0: {}", listener);
    }

    public static boolean containsUserListener(
            final Room room,
            final Room.UserListener listener
    ) {
        final Profiler profiler = new Profiler(
                "Room.containsUserListener",
                logger.isTraceEnabled()
        );

        // The Boolean from runOnUIThread is unboxed on assignment, so a null result would raise
        // NullPointerException here rather than inside the Room.
        final boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return room.containsUserListener(listener);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);

        return result;
    }

    public static UserProfile.UpdateListener createUserProfileUpdateListener(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.createUserProfileUpdateListener",
                logger.isTraceEnabled()
        );

        // Each call asks the Room to create a listener; this wrapper keeps no reference to it and
        // only passes it back.
        final UserProfile.UpdateListener result = Sync.runOnUIThread(new Sync.Func<UserProfile.UpdateListener, RuntimeException>() {
            @Override
            public UserProfile.UpdateListener apply() {
                return room.createUserProfileUpdateListener();
            }
        }, RuntimeException.class, profiler);

        // The no-argument form of log is used because this method takes nothing besides the room.
        profiler.log(logger);

        return result;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public static boolean equals(
            final Room room,
            final Object obj
    ) {
        final Profiler profiler = new Profiler(
                "Room.equals",
                logger.isTraceEnabled()
        );

        final boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                // Resolves through Room's equals, or Object identity if Room does not override it;
                // obj is handed over as given, including null.
                return room.equals(obj);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", obj);

        return result;
    }

    public static int getId(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.getId",
                logger.isTraceEnabled()
        );

        // As with the Boolean wrappers, the Integer result is unboxed into int on assignment.
        final int result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return room.getId();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static Collection<User> getJoinedUsers(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.getJoinedUsers",
                logger.isTraceEnabled()
        );

        // The collection is whatever Room returns; no copy is taken here, so callers get the same
        // object Room handed back.
        final Collection<User> result = Sync.runOnUIThread(new Sync.Func<Collection<User>, RuntimeException>() {
            @Override
            public Collection<User> apply() {
                return room.getJoinedUsers();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static int getMaxUsers(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.getMaxUsers",
                logger.isTraceEnabled()
        );

        final int result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return room.getMaxUsers();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static String getName(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.getName",
                logger.isTraceEnabled()
        );

        final String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return room.getName();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    /**
     * Returns underlying room
     */
    @SuppressWarnings("MethodMayBeStatic")
    public static sfs2x.client.entities.Room getSfsRoom(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.getSfsRoom",
                logger.isTraceEnabled()
        );

        final sfs2x.client.entities.Room result = Sync.runOnUIThread(new Sync.Func<sfs2x.client.entities.Room, RuntimeException>() {
            @Override
            public sfs2x.client.entities.Room apply() {
                return room.getSfsRoom();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static User getUserById(
            final Room room,
            final int id
    ) {
        final Profiler profiler = new Profiler(
                "Room.getUserById",
                logger.isTraceEnabled()
        );

        final User result = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() {
            @Override
            public User apply() {
                // id is captured from the final parameter by the anonymous Func; the lookup
                // result, including null if the Room returns none, is passed back unchanged.
                return room.getUserById(id);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", id);

        return result;
    }

    @SuppressWarnings("OverridableMethodCallDuringObjectConstruction")
    public static int hashCode(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.hashCode",
                logger.isTraceEnabled()
        );

        final int result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                // Goes through Room's hashCode, or the identity hash if Room does not override it.
                return room.hashCode();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static void notify(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.notify",
                logger.isTraceEnabled()
        );

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                // Object.notify throws IllegalMonitorStateException unless the calling thread
                // holds the object's monitor, so the lock on room is taken inside apply, on the
                // same thread that makes the call.
                synchronized (room) {
                    room.notify();
                }

                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    public static void notifyAll(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.notifyAll",
                logger.isTraceEnabled()
        );

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                // Same monitor rule as notify; notifyAll wakes every thread waiting on the room,
                // not just one.
                synchronized (room) {
                    room.notifyAll();
                }

                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    public static void onSmartFoxExtensionRequest(
            final Room room,
            @SuppressWarnings("TypeMayBeWeakened") final String cmd,
            final ISFSObject params
    ) {
        final Profiler profiler = new Profiler(
                "Room.onSmartFoxExtensionRequest",
                logger.isTraceEnabled()
        );

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                room.onSmartFoxExtensionRequest(cmd, params);

                return null;
            }
        }, RuntimeException.class, profiler);

        // Two arguments, so the format string carries two placeholders in the order cmd, params.
        profiler.log(logger, "arg0: {}, arg1: {}", cmd, params);
    }

    public static void onSmartFoxRoomVariablesUpdate(
            final Room room,
            final BaseEvent event
    ) {
        final Profiler profiler = new Profiler(
                "Room.onSmartFoxRoomVariablesUpdate",
                logger.isTraceEnabled()
        );

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                // The SmartFox event is passed as received; reading its contents is left to the
                // Room.
                room.onSmartFoxRoomVariablesUpdate(event);

                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", event);
    }

    public static void onSmartFoxUserEnterRoom(
            final Room room,
            final sfs2x.client.entities.User sfsUser
    ) {
        final Profiler profiler = new Profiler(
                "Room.onSmartFoxUserEnterRoom",
                logger.isTraceEnabled()
        );

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                // Takes the SmartFox client user; any conversion to the SDK User is up to the
                // Room.
                room.onSmartFoxUserEnterRoom(sfsUser);

                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", sfsUser);
    }

    public static void onSmartFoxUserExitRoom(
            final Room room,
            final sfs2x.client.entities.User sfsUser
    ) {
        final Profiler profiler = new Profiler(
                "Room.onSmartFoxUserExitRoom",
                logger.isTraceEnabled()
        );

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                // Exit counterpart of the enter wrapper above, with the same SmartFox user type.
                room.onSmartFoxUserExitRoom(sfsUser);

                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", sfsUser);
    }

    public static void removeUserListener(
            final Room room,
            final Room.UserListener listener
    ) {
        final Profiler profiler = new Profiler(
                "Room.removeUserListener",
                logger.isTraceEnabled()
        );

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @SuppressWarnings("ReturnOfNull")
            @Override
            public Void apply() {
                // Pairs with addUserListener; whether a matching listener was present is not
                // reported back.
                room.removeUserListener(listener);

                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Mapping of {@link User}s to sfs user ids
     */
    public static Collection<Integer> toSFSUsersIds(
            final Room room,
            final Collection<User> users
    ) {
        final Profiler profiler = new Profiler(
                "Room.toSFSUsersIds",
                logger.isTraceEnabled()
        );

        final Collection<Integer> result = Sync.runOnUIThread(new Sync.Func<Collection<Integer>, RuntimeException>() {
            @Override
            public Collection<Integer> apply() {
                // users is passed as given, and the returned ids are neither inspected nor copied
                // here.
                return room.toSFSUsersIds(users);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", users);

        return result;
    }

    @SuppressWarnings("OverridableMethodCallDuringObjectConstruction")
    public static String toString(final Room room) {
        final Profiler profiler = new Profiler(
                "Room.toString",
                logger.isTraceEnabled()
        );

        final String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                // Routed through apply like the other members, so even a plain toString goes
                // through runOnUIThread and gets its own profiler.
                return room.toString();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }
}
