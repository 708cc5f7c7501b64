/*
 * Adapts game-join events to a DelegateCallbackOIO. onGameJoin forwards the source, game id and
 * game name, unchanged, to the delegate inside a Sync.Func run by Sync.run, then logs the profiler
 * under the GameJoinListener logger. Identity comes only from the int passed to the constructor.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOIO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameJoinListenerOnGameJoinUnity implements GameJoinListener {
    public static final Logger logger = LoggerFactory.getLogger(GameJoinListener.class);
    private int hashCode;
    private DelegateCallbackOIO delegate;
    
    public GameJoinListenerOnGameJoinUnity(int hashCode, DelegateCallbackOIO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }
    
    @Override
    public int hashCode() {
        return hashCode;
    }
    
    /**
     * Equality compares only the stored numbers, not the delegates, so two wrappers holding
     * different delegates but the same number are equal and share a hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameJoinListenerOnGameJoinUnity other = (GameJoinListenerOnGameJoinUnity) o;
        return this.hashCode == other.hashCode;
    }
    
    @Override
    public void onGameJoin(final Object source, final int gameId, final String gameName) {
        // The trace flag is read once per event, so turning on trace logging affects only later
        // calls.
        Profiler profiler = new Profiler("GameJoinListenerOnGameJoinUnity.onGameJoin", logger.isTraceEnabled());
        
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(source, gameId, gameName);
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
    }
    
    public DelegateCallbackOIO getDelegate() {
        return delegate;
    }
}
