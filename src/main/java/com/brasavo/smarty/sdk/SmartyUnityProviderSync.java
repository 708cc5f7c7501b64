/*
 * Exposes SmartyUnityProvider's static and instance calls as static methods that each run the real
 * call on the UI thread through Sync.runOnUIThread and hand the result back to the caller. Every
 * method follows the same three steps: build a Profiler named after the wrapped call, run a
 * Sync.Func whose apply makes that call, then pass the logger and some arguments to profiler.log.
 * Instance calls take the provider as an explicit first argument, which getInstance can supply.
 * RuntimeException.class is always the declared exception type, so none of these wrappers declares
 * a checked exception.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyUnityProviderSync {
	/**
	 * Named after SmartyUnityProvider rather than this class, so the trace check and the log
	 * output of every wrapper here fall under that category.
	 */
	public static final Logger logger = LoggerFactory.getLogger(SmartyUnityProvider.class);

  /**
   * Parameters are final because the anonymous Func below captures them; the five values reach
   * SmartyUnityProvider.initialize unchanged, on the UI thread.
   */
  public static void initialize(final java.lang.String appKey, final int appId, final java.lang.String appSecret, final int coinsAwardValue, final java.lang.String appMiniVersionString)  {
    // One Profiler spans the whole call: it is created before the hop to the UI thread, handed to
    // runOnUIThread, and logged afterwards; its flag comes from logger.isTraceEnabled().
    final Profiler profiler = new Profiler("SmartyUnityProvider.initialize", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        SmartyUnityProvider.initialize( appKey,  appId,  appSecret,  coinsAwardValue,  appMiniVersionString);
        // A Func typed with Void must still return something, and null is the only value of type
        // Void.
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    // Runs only after runOnUIThread has returned; the five arguments fill the arg0 to arg4
    // placeholders in order.
    profiler.log(SmartyUnityProviderSync.logger, "arg0: {}, arg1: {}, arg2: {}, arg3: {}, arg4: {}", appKey, appId, appSecret, coinsAwardValue, appMiniVersionString);
    return;
  }
  /**
   * Returns whatever SmartyUnityProvider.getInstance yields on the UI thread; that object can be
   * passed as the provider argument of the instance wrappers below.
   */
  public static com.brasavo.smarty.sdk.SmartyUnityProvider getInstance()  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.getInstance", logger.isTraceEnabled());
    final com.brasavo.smarty.sdk.SmartyUnityProvider result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.SmartyUnityProvider, java.lang.RuntimeException>() {
      public  com.brasavo.smarty.sdk.SmartyUnityProvider apply() {
        return SmartyUnityProvider.getInstance();
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return result;
  }
  /**
   * The provider is dereferenced inside apply, so a null provider fails on the UI thread rather
   * than in the caller.
   */
  public static com.brasavo.smarty.sdk.Smarty getSmarty(final SmartyUnityProvider provider)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.getSmarty", logger.isTraceEnabled());
    final com.brasavo.smarty.sdk.Smarty result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.Smarty, java.lang.RuntimeException>() {
      public  com.brasavo.smarty.sdk.Smarty apply() {
        return provider.getSmarty();
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return result;
  }
  /**
   * The Boolean produced by apply is unboxed into the primitive result that this method returns.
   */
  public static boolean containsGameCreateListener(final SmartyUnityProvider provider, final GameCreateListener listener)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.containsGameCreateListener", logger.isTraceEnabled());
    final boolean result = Sync.runOnUIThread(new Sync.Func<java.lang.Boolean, java.lang.RuntimeException>() {
      public  java.lang.Boolean apply() {
        return provider.containsGameCreateListener( listener);
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger, "arg0: {}", listener);
    return result;
  }
  /**
   * Registers the listener with the provider on the UI thread; containsGameCreateListener and
   * removeGameCreateListener query and undo that same registration.
   */
  public static void addGameCreateListener(final SmartyUnityProvider provider, final GameCreateListener listener)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.addGameCreateListener", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.addGameCreateListener( listener);
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger, "arg0: {}", listener);
    return;
  }
  /**
   * Only the listener is logged, as arg0; the provider itself is not included.
   */
  public static void removeGameCreateListener(final SmartyUnityProvider provider, final GameCreateListener listener)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.removeGameCreateListener", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.removeGameCreateListener( listener);
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger, "arg0: {}", listener);
    return;
  }
  /**
   * Same pattern as the game-create trio above, applied to GameJoinListener.
   */
  public static boolean containsGameJoinListener(final SmartyUnityProvider provider, final GameJoinListener listener)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.containsGameJoinListener", logger.isTraceEnabled());
    final boolean result = Sync.runOnUIThread(new Sync.Func<java.lang.Boolean, java.lang.RuntimeException>() {
      public  java.lang.Boolean apply() {
        return provider.containsGameJoinListener( listener);
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger, "arg0: {}", listener);
    return result;
  }
  public static void addGameJoinListener(final SmartyUnityProvider provider, final GameJoinListener listener)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.addGameJoinListener", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.addGameJoinListener( listener);
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger, "arg0: {}", listener);
    return;
  }
  /**
   * Removal runs on the UI thread like the add, so both touch the provider from the same thread.
   */
  public static void removeGameJoinListener(final SmartyUnityProvider provider, final GameJoinListener listener)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.removeGameJoinListener", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.removeGameJoinListener( listener);
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger, "arg0: {}", listener);
    return;
  }
  /**
   * Takes no arguments beyond the provider, so profiler.log receives only the logger.
   */
  public static void showUserProfile(final SmartyUnityProvider provider)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.showUserProfile", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.showUserProfile();
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return;
  }
  /**
   * gameSettings and inviteesIds are forwarded as given; unlike the listener wrappers, none of the
   * arguments is passed to profiler.log.
   */
  public static void showMatchMakingCreateAndJoinLobby(final SmartyUnityProvider provider, final com.brasavo.smarty.sdk.GameSettings gameSettings, final java.util.List<java.lang.Integer> inviteesIds)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.showMatchMakingCreateAndJoinLobby", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.showMatchMakingCreateAndJoinLobby( gameSettings,  inviteesIds);
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return;
  }
  /**
   * lobbyRoomId and lobbyRoomPassword go straight to the provider, and neither is included in the
   * log call.
   */
  public static void showMatchMakingJoinLobby(final SmartyUnityProvider provider, final int lobbyRoomId, final java.lang.String lobbyRoomPassword)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.showMatchMakingJoinLobby", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.showMatchMakingJoinLobby( lobbyRoomId,  lobbyRoomPassword);
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return;
  }
  /**
   * leaderboardIdentifier is passed through unchanged and is not logged.
   */
  public static void showLeaderboard(final SmartyUnityProvider provider, final java.lang.String leaderboardIdentifier)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.showLeaderboard", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.showLeaderboard( leaderboardIdentifier);
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return;
  }
  /**
   * Same no-argument pattern as showUserProfile.
   */
  public static void showMatchHistory(final SmartyUnityProvider provider)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.showMatchHistory", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.showMatchHistory();
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return;
  }
  /**
   * Same no-argument pattern as showUserProfile and showMatchHistory.
   */
  public static void showPlayers(final SmartyUnityProvider provider)  {
    final Profiler profiler = new Profiler("SmartyUnityProvider.showPlayers", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<java.lang.Void, java.lang.RuntimeException>() {
      public  java.lang.Void apply() {
        provider.showPlayers();
        return null;
      }
    },  java.lang.RuntimeException.class, profiler);
    profiler.log(SmartyUnityProviderSync.logger);
    return;
  }
}
