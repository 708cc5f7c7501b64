/*
 * Adapts a DelegateCallbackO to Buddy.BlockStateListener. Each block-state change hands the Buddy
 * to the delegate through Sync.run, timed by a Profiler that is logged after the call returns.
 * Identity comes from the number given at construction, not from the delegate.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyBlockStateListenerOnBuddyBlockStateChangedUnity implements Buddy.BlockStateListener {
	/**
	 * Keyed to the listener interface rather than this class, so the trace output and the
	 * isTraceEnabled check follow that interface's logger level.
	 */
	public static final Logger logger = LoggerFactory.getLogger(Buddy.BlockStateListener.class);

	private int hashCode;
	private DelegateCallbackO delegate;

	public BuddyBlockStateListenerOnBuddyBlockStateChangedUnity(int hashCode, DelegateCallbackO delegate) {
		this.hashCode = hashCode;
		this.delegate = delegate;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BuddyBlockStateListenerOnBuddyBlockStateChangedUnity other = (BuddyBlockStateListenerOnBuddyBlockStateChangedUnity) obj;
		// Only the stored number decides equality: two instances built with 7 and different
		// delegates are equal, while instances built with 7 and 8 and one shared delegate are not.
		return hashCode == other.hashCode;
	}

	@Override
	public void onBuddyBlockStateChanged(final Buddy buddy) {
		Profiler profiler = new Profiler("BuddyBlockStateListenerOnBuddyBlockStateChangedUnity.onBuddyBlockStateChanged", logger.isTraceEnabled());

		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(buddy);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	public DelegateCallbackO getDelegate() {
		return delegate;
	}

}
