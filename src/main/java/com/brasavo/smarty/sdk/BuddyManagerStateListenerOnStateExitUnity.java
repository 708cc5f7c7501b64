/*
 * Mirrors the enter-only adapter. It wraps a DelegateCallbackOO as a BuddyManager.StateListener
 * whose onStateExit passes the manager and state to the delegate through Sync.run, timed by a
 * Profiler, while onStateEnter does nothing. Equality rests on the constructor's number alone.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyManagerStateListenerOnStateExitUnity implements BuddyManager.StateListener {
	public static final Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

	private int hashCode;
	private DelegateCallbackOO delegate;

	public BuddyManagerStateListenerOnStateExitUnity(int hashCode, DelegateCallbackOO delegate) {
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
		BuddyManagerStateListenerOnStateExitUnity other = (BuddyManagerStateListenerOnStateExitUnity) obj;
		// Because the classes must match, an enter-only wrapper built with the same number is
		// never equal to this one.
		return hashCode == other.hashCode;
	}

	@Override
	public void onStateExit(final BuddyManager manager, final BuddyManager.State state) {
		Profiler profiler = new Profiler("BuddyManagerStateListenerOnStateExitUnity.onStateExit", logger.isTraceEnabled());

		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(manager, state);
				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	/**
	 * Left empty, so entries are ignored and the delegate only ever sees exit events.
	 */
	@Override
	public void onStateEnter(final BuddyManager manager, final BuddyManager.State state) {

	}

	public DelegateCallbackOO getDelegate() {
		return delegate;
	}

}
