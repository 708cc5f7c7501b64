/*
 * Wraps a DelegateCallbackOO as a BuddyManager.StateListener that reports only state entries.
 * onStateEnter passes the manager and the state to the delegate through Sync.run with a Profiler,
 * while onStateExit does nothing. Instances are told apart by the constructor's number alone.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyManagerStateListenerOnStateEnterUnity implements BuddyManager.StateListener {
	public static final Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

	private int hashCode;
	private DelegateCallbackOO delegate;

	public BuddyManagerStateListenerOnStateEnterUnity(int hashCode, DelegateCallbackOO delegate) {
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
		BuddyManagerStateListenerOnStateEnterUnity other = (BuddyManagerStateListenerOnStateEnterUnity) obj;
		// getClass is compared rather than using instanceof, so an instance never equals the
		// exit-only variant or a subclass, even when the numbers match.
		return hashCode == other.hashCode;
	}

	/**
	 * Left empty, so exits are dropped and the delegate sees enter events only.
	 */
	@Override
	public void onStateExit(final BuddyManager manager, final BuddyManager.State state) {

	}

	@Override
	public void onStateEnter(final BuddyManager manager, final BuddyManager.State state) {
		Profiler profiler = new Profiler("BuddyManagerStateListenerOnStateEnterUnity.onStateEnter", logger.isTraceEnabled());

		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(manager, state);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	public DelegateCallbackOO getDelegate() {
		return delegate;
	}

}
