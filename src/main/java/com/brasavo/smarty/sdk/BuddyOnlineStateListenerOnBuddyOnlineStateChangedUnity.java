/*
 * Adapts a DelegateCallbackO to Buddy.OnlineStateListener. Each online-state change passes the
 * Buddy to the delegate through Sync.run, and the Profiler built around the call is logged
 * afterwards. The number given to the constructor is the listener's whole identity.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity implements Buddy.OnlineStateListener {
	/**
	 * Shares its name with the listener interface, so this adapter's trace lines appear under that
	 * interface's logger.
	 */
	public static final Logger logger = LoggerFactory.getLogger(Buddy.OnlineStateListener.class);

	private int hashCode;
	private DelegateCallbackO delegate;

	public BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity(int hashCode, DelegateCallbackO delegate) {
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
		BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity other = (BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity) obj;
		// Instances built with 3 and 3 are equal whatever their delegates, while 3 and 4 are not;
		// hashCode returns that same number, so the two stay consistent.
		return hashCode == other.hashCode;
	}

	@Override
	public void onBuddyOnlineStateChanged(final Buddy buddy) {
		Profiler profiler = new Profiler("BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity.onBuddyOnlineStateChanged", logger.isTraceEnabled());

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
