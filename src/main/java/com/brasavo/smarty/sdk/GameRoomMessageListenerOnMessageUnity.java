/*
 * Adapts a delegate callback to GameRoom.MessageListener: onMessage passes the room, message and
 * sender to the delegate inside a Sync.Func run by Sync.run, then logs the Profiler. Identity
 * rests on a caller-supplied int, which hashCode returns and equals compares.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomMessageListenerOnMessageUnity implements GameRoom.MessageListener {
	/**
	 * Named after the listener interface, so every instance logs under that category.
	 */
	public static final Logger logger = LoggerFactory.getLogger(GameRoom.MessageListener.class);
	
	private int hashCode;
	private DelegateCallbackOOO delegate;
	
	public GameRoomMessageListenerOnMessageUnity(int hashCode, DelegateCallbackOOO delegate) {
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
		GameRoomMessageListenerOnMessageUnity other = (GameRoomMessageListenerOnMessageUnity) obj;
		// The delegates are ignored here; wrappers built as (7, a) and (7, b) are equal, and one
		// built with 8 is not.
		return this.hashCode == other.hashCode;
	}

	@Override
	public void onMessage(final GameRoom room, final Data message, final User sender) {
		final Profiler profiler = new Profiler("GameRoomMessageListenerOnMessageUnity.onMessage", logger.isTraceEnabled());
		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(room, message, sender);
				return null;
			}
		}, RuntimeException.class, profiler);
		// Reached only after Sync.run returns normally, so an exception that propagates from the
		// delegate skips this log line.
		profiler.log(logger);
	}

	public DelegateCallbackOOO getDelegate() {
		return delegate;
	}
}
