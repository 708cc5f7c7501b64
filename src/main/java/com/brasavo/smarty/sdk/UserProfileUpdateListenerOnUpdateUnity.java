/*
 * Adapts a DelegateCallbackO to UserProfile.UpdateListener: when a profile reports an update,
 * onUpdate passes that profile to the delegate through Sync.run and then logs through a Profiler.
 * Identity comes from the number given to the constructor, which serves as both the hashCode and
 * the only field equals compares.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileUpdateListenerOnUpdateUnity implements UserProfile.UpdateListener {
    public static final Logger logger = LoggerFactory.getLogger(UserProfile.UpdateListener.class);
    private DelegateCallbackO delegate;
    private int hashCode;
    public UserProfileUpdateListenerOnUpdateUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserProfileUpdateListenerOnUpdateUnity that = (UserProfileUpdateListenerOnUpdateUnity) o;
        // Two instances built with the same number are equal even when their delegates differ.
        return hashCode == that.hashCode;
    }

    @Override
    public void onUpdate(final UserProfile profile) {
        final Profiler profiler = new Profiler("UserProfileUpdateListenerOnUpdateUnity.onUpdate", logger.isTraceEnabled());
        // Goes through Sync.run, not Sync.runOnUIThread as the UserProfileSync wrappers do.
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(profile);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
