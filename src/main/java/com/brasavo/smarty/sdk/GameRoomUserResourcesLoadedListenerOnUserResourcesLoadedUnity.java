/*
 * Adapts a two-argument delegate callback to GameRoom.UserResourcesLoadedListener:
 * onUserResourcesLoaded passes the room and user to the delegate inside a Sync.Func run by
 * Sync.run, then logs the Profiler. Identity rests on a caller-supplied int, which hashCode
 * returns and equals compares.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity implements GameRoom.UserResourcesLoadedListener {
	/**
	 * Named after the listener interface, so every instance logs under that category.
	 */
	public static final Logger logger = LoggerFactory.getLogger(GameRoom.UserResourcesLoadedListener.class);
	
	private int hashCode;
	private DelegateCallbackOO delegate;
	
	public GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity(int hashCode, DelegateCallbackOO delegate) {
		this.hashCode = hashCode;
		this.delegate = delegate;
	}
	
	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true; // the same instance is always equal to itself
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity other = (GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity) obj;
		// Delegates are ignored; wrappers built as (7, a) and (7, b) are equal, and one built with
		// 8 is not, which keeps equals consistent with hashCode.
		return this.hashCode == other.hashCode;
	}

	@Override
	public void onUserResourcesLoaded(final GameRoom room, final User user) {
		final Profiler profiler = new Profiler("GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity.onUserResourcesLoaded", logger.isTraceEnabled());
		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(room, user);
				return null;
			}
		}, RuntimeException.class, profiler);
		// Reached only after Sync.run returns normally; a propagated exception skips this log
		// line.
		profiler.log(logger);
	}

	public DelegateCallbackOO getDelegate() {
		return delegate;
	}
}
