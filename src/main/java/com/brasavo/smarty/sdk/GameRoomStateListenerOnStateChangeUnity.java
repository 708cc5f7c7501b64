/*
 * Adapts a one-argument delegate callback to GameRoom.StateListener: onStateChange passes the room
 * to the delegate inside a Sync.Func run by Sync.run, then logs the Profiler. Identity rests on a
 * caller-supplied int, which hashCode returns and equals compares.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomStateListenerOnStateChangeUnity implements GameRoom.StateListener {
	/**
	 * Named after the listener interface, so every instance logs under that category.
	 */
	public static final Logger logger = LoggerFactory.getLogger(GameRoom.StateListener.class);

	private int hashCode;
	private DelegateCallbackO delegate;
	
	public GameRoomStateListenerOnStateChangeUnity(int hashCode, DelegateCallbackO delegate) {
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
		GameRoomStateListenerOnStateChangeUnity other = (GameRoomStateListenerOnStateChangeUnity) obj;
		// Only the number counts; wrappers built as (7, a) and (7, b) are equal, while a subclass
		// instance never is, because of the class check above.
		return this.hashCode == other.hashCode;
	}

	@Override
	public void onStateChange(final GameRoom room) {
		final Profiler profiler = new Profiler("GameRoomStateListenerOnStateChangeUnity.onStateChange", logger.isTraceEnabled());
		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(room);
				return null;
			}
		}, RuntimeException.class, profiler);
		// Reached only after Sync.run returns normally; a propagated exception skips this log
		// line.
		profiler.log(logger);
	}

	public DelegateCallbackO getDelegate() {
		return delegate;
	}
}
