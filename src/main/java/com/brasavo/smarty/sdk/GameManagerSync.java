/*
 * Static wrappers that route GameManager calls through Sync.runOnUIThread. Each method builds a
 * Profiler named after the GameManager method and wraps exactly one call on the given manager in a
 * Sync.Func. It returns whatever the Func returns, then logs the profiler, adding the arguments
 * for methods that take any. Nothing is kept between calls, because the manager is passed in each
 * time. The logger is named after GameManager, so these lines show up under that class.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameManagerSync {
    public static final Logger logger = LoggerFactory.getLogger(GameManager.class);
    
    
    /**
     * The listener is logged as arg0 only after Sync.runOnUIThread has returned, so the log line
     * comes after the registration step rather than before it.
     */
    public static void addStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
        Profiler profiler = new Profiler("GameManager.addStateListener", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.addStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Takes no arguments besides the manager, so the profiler is logged without extra fields.
     */
    public static void cancel(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.cancel", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.cancel();
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
    }
    
    /**
     * The Boolean produced inside the Func is unboxed into the primitive result returned to the
     * caller.
     */
    public static boolean containsStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
        Profiler profiler = new Profiler("GameManager.containsStateListener", logger.isTraceEnabled());
        boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return gameManager.containsStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }
    
    /**
     * The settings object is passed through unchanged, and it appears in the log through its
     * toString.
     */
    public static void createAndJoinLobby(final GameManager gameManager, final GameSettings settings) {
        Profiler profiler = new Profiler("GameManager.createAndJoinLobby", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.createAndJoinLobby(settings);
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger, "arg0: {}", settings);
    }
    
    /**
     * This static two-argument equals is a separate method from Object.equals, not an override; it
     * asks the manager's own equals about obj.
     */
    public static boolean equals(final GameManager gameManager, final Object obj) {
        Profiler profiler = new Profiler("GameManager.equals", logger.isTraceEnabled());
        boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return gameManager.equals(obj);
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger, "arg0: {}", obj);
        return result;
    }
    
    /**
     * The room is read inside the Func, so the caller gets the manager's room as it was at that
     * moment.
     */
    public static GameRoom getGameRoom(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.getGameRoom", logger.isTraceEnabled());
        GameRoom result = Sync.runOnUIThread(new Sync.Func<GameRoom, RuntimeException>() {
            @Override
            public GameRoom apply() {
                return gameManager.getGameRoom();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
    
    /**
     * Same single-read pattern as the other getters, returning the manager's voting object.
     */
    public static UnanimousVoting getKeepAliveVoting(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.getKeepAliveVoting", logger.isTraceEnabled());
        UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<UnanimousVoting, RuntimeException>() {
            @Override
            public UnanimousVoting apply() {
                return gameManager.getKeepAliveVoting();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
    
    public static LobbyRoom getLobbyRoom(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.getLobbyRoom", logger.isTraceEnabled());
        LobbyRoom result = Sync.runOnUIThread(new Sync.Func<LobbyRoom, RuntimeException>() {
            @Override
            public LobbyRoom apply() {
                return gameManager.getLobbyRoom();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
    
    /**
     * Returns the manager's password string as read inside the Func; only the profiler timing is
     * logged, not the value.
     */
    public static String getLobbyRoomPassword(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.getLobbyRoomPassword", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return gameManager.getLobbyRoomPassword();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
    
    public static Smarty getSmarty(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.getSmarty", logger.isTraceEnabled());
        Smarty result = Sync.runOnUIThread(new Sync.Func<Smarty, RuntimeException>() {
            @Override
            public Smarty apply() {
                return gameManager.getSmarty();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
    
    /**
     * The state is read once inside the Func; later changes on the manager are not reflected in
     * the returned value.
     */
    public static GameManager.State getState(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.getState", logger.isTraceEnabled());
        GameManager.State result = Sync.runOnUIThread(new Sync.Func<GameManager.State, RuntimeException>() {
            @Override
            public GameManager.State apply() {
                return gameManager.getState();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
    
    /**
     * A static overload distinct from Object.hashCode; the Integer from the Func is unboxed into
     * the int result.
     */
    public static int hashCode(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.hashCode", logger.isTraceEnabled());
        int result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return gameManager.hashCode();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
    
    /**
     * Both arguments are captured as finals for the Func and logged afterwards as arg0 and arg1,
     * in that order.
     */
    public static void joinLobby(final GameManager gameManager, final int lobbyId, final String lobbyPass) {
        Profiler profiler = new Profiler("GameManager.joinLobby", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.joinLobby(lobbyId, lobbyPass);
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger, "arg0: {}, arg1: {}", lobbyId, lobbyPass);
    }
    
    /**
     * The synchronized block is required because Object.notify throws IllegalMonitorStateException
     * unless the calling thread holds the object's monitor; it wakes one thread waiting on
     * gameManager.
     */
    public static void notify(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.notify", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (gameManager) {
                    gameManager.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
    }
    
    /**
     * Same monitor rule as notify, but every thread waiting on gameManager is woken, not just one.
     */
    public static void notifyAll(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.notifyAll", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (gameManager) {
                    gameManager.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
    }
    
    /**
     * Mirrors addStateListener: the removal happens inside the Func and the listener is logged
     * afterwards as arg0.
     */
    public static void removeStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
        Profiler profiler = new Profiler("GameManager.removeStateListener", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.removeStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Like cancel, a no-argument call with only the profiler logged after it.
     */
    public static void reset(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.reset", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.reset();
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
    }
    
    /**
     * Runs the manager's automatching start inside the Func; there is no return value to pass
     * back.
     */
    public static void startAutomatching(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.startAutomatching", logger.isTraceEnabled());
        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.startAutomatching();
                return null;
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
    }
    
    /**
     * A static overload separate from Object.toString, returning the manager's text as built
     * inside the Func.
     */
    public static String toString(final GameManager gameManager) {
        Profiler profiler = new Profiler("GameManager.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return gameManager.toString();
            }
        }, RuntimeException.class, profiler);
        
        profiler.log(logger);
        return result;
    }
}
