/*
 * Adapts a DelegateCallbackO to Buddy.DataUpdateListener, forwarding each updated Buddy to the
 * delegate through Sync.run and logging the Profiler that timed it once Sync.run returns. Equality
 * and hashing use only the number passed to the constructor.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyDataUpdateListenerOnBuddyDataUpdateUnity implements Buddy.DataUpdateListener {
	public static final Logger logger = LoggerFactory.getLogger(Buddy.DataUpdateListener.class);

	private int hashCode;
	private DelegateCallbackO delegate;

	public BuddyDataUpdateListenerOnBuddyDataUpdateUnity(int hashCode, DelegateCallbackO delegate) {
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
		BuddyDataUpdateListenerOnBuddyDataUpdateUnity other = (BuddyDataUpdateListenerOnBuddyDataUpdateUnity) obj;
		// The delegate plays no part here, so a new instance built with the same number matches an
		// earlier one wherever listeners are compared with equals.
		return hashCode == other.hashCode;
	}

	@Override
	public void onBuddyDataUpdate(final Buddy buddy) {
		Profiler profiler = new Profiler("BuddyDataUpdateListenerOnBuddyDataUpdateUnity.onBuddyDataUpdate", logger.isTraceEnabled());

		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(buddy);
				return null;
			}
		}, RuntimeException.class, profiler);

		// Reached only when Sync.run returns normally, and the trace line carries no argument.
		profiler.log(logger);
	}

	public DelegateCallbackO getDelegate() {
		return delegate;
	}

}
