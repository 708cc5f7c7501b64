/*
 * Adapts game-create events to a DelegateCallbackOO. onGameCreate wraps one delegate call, passing
 * the source and games list through unchanged, in a Sync.Func. It hands that Func to Sync.run with
 * a profiler and then logs the profiler under the GameCreateListener logger. Equality and hashing
 * rest only on the int given at construction, never on the delegate.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameCreateListenerOnGameCreateUnity implements GameCreateListener {
    public static final Logger logger = LoggerFactory.getLogger(GameCreateListener.class);
    private int hashCode;
    private DelegateCallbackOO delegate;
    
    public GameCreateListenerOnGameCreateUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }
    
    @Override
    public int hashCode() {
        return hashCode;
    }
    
    /**
     * Two wrappers are equal exactly when their stored numbers match, so a new wrapper built with
     * the same number equals an existing one whatever delegate each holds. The getClass test keeps
     * subclasses from matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameCreateListenerOnGameCreateUnity other = (GameCreateListenerOnGameCreateUnity) o;
        return this.hashCode == other.hashCode;
    }
    
    @Override
    public void onGameCreate(final Object source, final List games) {
        // Whether the profiler traces is fixed here, from the logger's trace setting at the moment
        // of the call.
        Profiler profiler = new Profiler("GameCreateListenerOnGameCreateUnity.onGameCreate", logger.isTraceEnabled());
        
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(source, games);
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
    }
    
    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
