/*
 * Adapts a DelegateCallbackOO to Room.UserListener so that only the enter-room notification
 * reaches the delegate, which receives the room and the user through Sync.run with a profiler
 * around the call. The exit notification is an empty method. Identity is the integer passed to the
 * constructor: hashCode returns it, and equals compares only it and the exact class, so two
 * instances built with the same number are equal whatever their delegates.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ClassWithoutLogger")
public class RoomUserListenerOnUserEnterRoomUnity
        implements Room.UserListener {
    @SuppressWarnings("StaticVariableOfConcreteClass")
    public static final Logger logger = LoggerFactory.getLogger(Room.UserListener.class);
    @SuppressWarnings("InstanceVariableNamingConvention")
    private int hashCode;
    @SuppressWarnings({"FieldCanBeLocal", "FieldNotUsedInToString"})
    private DelegateCallbackOO delegate;

    public RoomUserListenerOnUserEnterRoomUnity(
            final int hashCode,
            final DelegateCallbackOO delegate
    ) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @SuppressWarnings("OverridableMethodCallDuringObjectConstruction")
    @Override
    public int hashCode() {
        return hashCode;
    }

    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "BooleanMethodNameMustStartWithQuestion", "RedundantIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomUserListenerOnUserEnterRoomUnity that = (RoomUserListenerOnUserEnterRoomUnity) o;

        // The delegate is not compared, so a second listener with the same number but another
        // delegate equals this one.
        if (hashCode != that.hashCode) return false;

        return true;
    }

    @Override
    public void onUserEnterRoom(
            final Room room,
            final User user
    ) {
        final Profiler profiler = new Profiler(
                "RoomUserListenerOnUserEnterRoomUnity.onUserEnterRoom",
                logger.isTraceEnabled()
        );

        // Uses Sync.run, unlike RoomSync's runOnUIThread; room and user are passed to the delegate
        // in that order.
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(room,
                        user);

                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    @SuppressWarnings("MethodMayBeStatic")
    @Override
    public void onUserExitRoom(
            final Room room,
            final User user
    ) {
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
