package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.TaskManager;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;

/**
 * A class with Sync APIs of {@link Smarty} class.
 */
public class SmartySync {

    /**
     * Every method here follows one shape: it builds a Profiler, passes the real Smarty call to
     * Sync.runOnUIThread as a Sync.Func, logs through the Profiler after the call, and returns
     * what the Func produced. The logger is created for Smarty.class, not SmartySync.class, so
     * these lines appear under the Smarty logger name, matching the "Smarty." prefix of every
     * Profiler label.
     */
    public static final Logger logger = LoggerFactory.getLogger(Smarty.class);

    /**
     * Registers administrative message listener.
     *
     * @param smarty Smarty instance.
     * @param admMessageListener {@link AdminMessageListener} object.
     */
    public static void addAdminMessageListener(final Smarty smarty, final AdminMessageListener admMessageListener) {
        // Whether trace is enabled is read once, when the Profiler is built, so switching the
        // level during the call does not change this Profiler. The label must keep the
        // "Smarty.<method>" form so the log matches the wrapped method name.
        Profiler profiler = new Profiler("Smarty.addAdminMessageListener", logger.isTraceEnabled());
        // The parameters are declared final because the anonymous Func captures them, and older
        // Java only allows captured locals that are final. The second type argument and the
        // RuntimeException.class argument name the same exception type and must be changed
        // together.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            // The Func type needs a return value, and Void can only be null, so apply returns null
            // after the call.
            public Void apply() {
                smarty.addAdminMessageListener(admMessageListener);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Logging comes after runOnUIThread returns. If the wrapped call throws, the exception
        // leaves this method before this line, so a failed call is never logged here. "arg0" is
        // the first argument of the wrapped Smarty method, with the smarty instance not counted.
        profiler.log(logger, "arg0: {}", admMessageListener);
    }

    /**
     * Registers authentication listener.
     *
     * @param smarty Smarty instance.
     * @param listener {@link AuthenticationListener} object.
     */
    public static void addAuthenticationListener(final Smarty smarty, final AuthenticationListener listener) {
        // Same shape as addAdminMessageListener. Only the wrapped call and the logged argument
        // differ.
        Profiler profiler = new Profiler("Smarty.addAuthenticationListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.addAuthenticationListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Registers connection listener.
     *
     * @param smarty Smarty instance.
     * @param listener {@link ConnectionListener} object.
     */
    public static void addConnectionListener(final Smarty smarty, final ConnectionListener listener) {
        // Same shape as addAdminMessageListener, wrapping the connection listener call.
        Profiler profiler = new Profiler("Smarty.addConnectionListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.addConnectionListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Checks if an administrative message listener has been registered to receive administrative messages from Smartfox Server.
     *
     * @param smarty Smarty instance.
     * @param admMessageListener {@link AdminMessageListener} object.
     * @return Returns <code>true</code> if administrative messages are being handled, and <code>false</code> otherwise.
     */
    public static boolean containsAdminMessageListener(final Smarty smarty, final AdminMessageListener admMessageListener) {
        Profiler profiler = new Profiler("Smarty.containsAdminMessageListener", logger.isTraceEnabled());
        // Sync.Func cannot take a primitive type argument, so the result is carried as a Boolean
        // and unboxed on return.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.containsAdminMessageListener(admMessageListener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", admMessageListener);
        // Unboxing a null Boolean throws NullPointerException, so this return relies on
        // runOnUIThread always handing back a non-null value for a boolean call.
        return result;
    }

    /**
     * Checks if an authentication listener has already been added.
     *
     * @param smarty Smarty instance.
     * @param listener {@link AuthenticationListener} object.
     * @return Returns <code>true</code> if the listener has been added, and <code>false</code> otherwise.
     */
    public static boolean containsAuthenticationListener(final Smarty smarty, final AuthenticationListener listener) {
        Profiler profiler = new Profiler("Smarty.containsAuthenticationListener", logger.isTraceEnabled());
        // Same Boolean wrapping and unboxing as containsAdminMessageListener.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.containsAuthenticationListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Checks if a connection listener has already been added.
     *
     * @param smarty Smarty instance.
     * @param listener {@link ConnectionListener} object.
     * @return Returns <code>true</code> if the listener has been added, and <code>false</code> otherwise.
     */
    public static boolean containsConnectionListener(final Smarty smarty, final ConnectionListener listener) {
        Profiler profiler = new Profiler("Smarty.containsConnectionListener", logger.isTraceEnabled());
        // Same Boolean wrapping and unboxing as containsAdminMessageListener.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.containsConnectionListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Disconnects from SmartfoxServer.
     *
     * @param smarty Smarty instance.
     */
    public static void disconnect(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.disconnect", logger.isTraceEnabled());
        // The wrapped disconnect takes no arguments, so the Profiler is logged without an argument
        // string.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.disconnect();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * <p/>
     * The <code>equals</code> method implements an equivalence relation on non-null object references:
     * <ul>
     * <li>It is <i>reflexive</i>: for any non-null reference value <code>x</code>, <code>x.equals(x)</code> should return <code>true</code>.
     * <li>It is <i>symmetric</i>: for any non-null reference values <code>x</code> and <code>y</code>, <code>x.equals(y)</code> should return <code>true</code> if and only if <code>y.equals(x)</code> returns <code>true</code>.
     * <li>It is <i>transitive</i>: for any non-null reference values <code>x</code>, <code>y</code>, and <code>z</code>, if <code>x.equals(y)</code> returns <code>true</code> and <code>y.equals(z)</code> returns <code>true</code>, then <code>x.equals(z)</code> should return <code>true</code>.
     * <li>It is <i>consistent</i>: for any non-null reference values <code>x</code> and <code>y</code>, multiple invocations of <tt>x.equals(y)</tt> consistently return <code>true</code> or consistently return <code>false</code>, provided no information used in <code>equals</code> comparisons on the objects is modified.
     * <li>For any non-null reference value <code>x</code>, <code>x.equals(null)</code> should return <code>false</code>.
     * </ul>
     * <p/>
     * The <tt>equals</tt> method for class <code>Object</code> implements the most discriminating possible equivalence relation on objects; that is, for any non-null reference values <code>x</code> and <code>y</code>, this method returns <code>true</code> if and only if <code>x</code> and <code>y</code> refer to the same object (<code>x == y</code> has the value <code>true</code>).
     *
     * @param smarty Smarty instance.
     * @param obj the reference object with which to compare.
     * @return a boolean indicating whether this object is the same as the obj argument; false otherwise.
     */
    public static boolean equals(final Smarty smarty, final Object obj) {
        // This is a static overload with two parameters, not an override of Object.equals. It
        // compares the given smarty with obj through Smarty's own equals. It never compares
        // anything with a SmartySync instance.
        Profiler profiler = new Profiler("Smarty.equals", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                // Any equals override in Smarty decides the result. The Javadoc above describes
                // only the contract of Object.equals.
                return smarty.equals(obj);
            }
        }, RuntimeException.class, profiler);
        // obj is logged as given and may be any type, including null.
        profiler.log(logger, "arg0: {}", obj);
        return result;
    }

    /**
     * Retrieves the last authentication error occurred during authentication phase.
     *
     * @param smarty Smarty instance.
     * @return last authentication error.
     */
    public static Error getAuthenticationError(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getAuthenticationError", logger.isTraceEnabled());
        // The Error here is the type resolved in this package or java.lang, as imported. The
        // wrapped getter's result is passed through unchanged.
        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>(){
            public Error apply() {
                return smarty.getAuthenticationError();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns instance of {@link UnanimousVoting} which controls the state of autologin feature.
     *
     * @param smarty Smarty instance.
     * @return {@link UnanimousVoting} instance manipulates by autologin feature.
     * @see UnanimousVoting
     */
    public static UnanimousVoting getAutologinVoting(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getAutologinVoting", logger.isTraceEnabled());
        // The UnanimousVoting object comes from the wrapped getter and is returned as is. Any
        // later use of it happens outside runOnUIThread.
        UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<UnanimousVoting, RuntimeException>(){
            public UnanimousVoting apply() {
                return smarty.getAutologinVoting();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns instance of {@link UnanimousVoting} which controls the state of autoreconnect feature.
     *
     * @param smarty Smarty instance.
     * @return {@link UnanimousVoting} instance manipulates by autoreconnect feature.
     * @see UnanimousVoting
     */
    public static UnanimousVoting getAutoreconnectVoting(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getAutoreconnectVoting", logger.isTraceEnabled());
        UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<UnanimousVoting, RuntimeException>(){
            public UnanimousVoting apply() {
                return smarty.getAutoreconnectVoting();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link BuddyManager}.
     */
    public static BuddyManager getBuddyManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getBuddyManager", logger.isTraceEnabled());
        BuddyManager result = Sync.runOnUIThread(new Sync.Func<BuddyManager, RuntimeException>(){
            public BuddyManager apply() {
                return smarty.getBuddyManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns instance of {@link ErrorHandler}
     *
     * @param smarty Smarty instance.
     * @return {@link ErrorHandler}
     */
    public static ErrorHandler getErrorHandler(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getErrorHandler", logger.isTraceEnabled());
        ErrorHandler result = Sync.runOnUIThread(new Sync.Func<ErrorHandler, RuntimeException>(){
            public ErrorHandler apply() {
                return smarty.getErrorHandler();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Same getter shape as the other manager accessors. The GameManager reference is returned
     * without further wrapping.
     */
    public static GameManager getGameManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getGameManager", logger.isTraceEnabled());
        GameManager result = Sync.runOnUIThread(new Sync.Func<GameManager, RuntimeException>(){
            public GameManager apply() {
                return smarty.getGameManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Return game protocol version.
     *
     * @param smarty Smarty instance.
     * @return Version of game protocol.
     */
    public static int getGameProtocolVersion(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getGameProtocolVersion", logger.isTraceEnabled());
        // The int is carried as an Integer through the Func and unboxed at the return below. A
        // null result there would throw NullPointerException.
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>(){
            public Integer apply() {
                return smarty.getGameProtocolVersion();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns smartfox handler.
     *
     * @param smarty Smarty instance.
     * @return smartfox handler.
     */
    public static EventLoop.Handler getHandler(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getHandler", logger.isTraceEnabled());
        // Only the lookup of the handler is routed through runOnUIThread. The caller then uses the
        // returned handler on its own thread.
        EventLoop.Handler result = Sync.runOnUIThread(new Sync.Func<EventLoop.Handler, RuntimeException>(){
            public EventLoop.Handler apply() {
                return smarty.getHandler();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link InvitationManager}.
     */
    public static InvitationManager getInvitationManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getInvitationManager", logger.isTraceEnabled());
        InvitationManager result = Sync.runOnUIThread(new Sync.Func<InvitationManager, RuntimeException>(){
            public InvitationManager apply() {
                return smarty.getInvitationManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns instance of {@link UnanimousVoting} which controls the state of keepAlive feature.
     *
     * @param smarty Smarty instance.
     * @return {@link UnanimousVoting} instance manipulates by keepAlive feature.
     * @see UnanimousVoting
     */
    public static UnanimousVoting getKeepAliveVoting(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getKeepAliveVoting", logger.isTraceEnabled());
        UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<UnanimousVoting, RuntimeException>(){
            public UnanimousVoting apply() {
                return smarty.getKeepAliveVoting();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link LeaderboardManager}.
     */
    public static LeaderboardManager getLeaderboardManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getLeaderboardManager", logger.isTraceEnabled());
        LeaderboardManager result = Sync.runOnUIThread(new Sync.Func<LeaderboardManager, RuntimeException>(){
            public LeaderboardManager apply() {
                return smarty.getLeaderboardManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link MatchHistoryManager}
     */
    public static MatchHistoryManager getMatchHistoryManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getMatchHistoryManager", logger.isTraceEnabled());
        MatchHistoryManager result = Sync.runOnUIThread(new Sync.Func<MatchHistoryManager, RuntimeException>(){
            public MatchHistoryManager apply() {
                return smarty.getMatchHistoryManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Retrieves an {@link User} object that represents current authenticated user.
     *
     * @param smarty Smarty instance.
     * @return {@link User} object that represents current authenticated user.
     */
    public static User getMySelf(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getMySelf", logger.isTraceEnabled());
        User result = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>(){
            public User apply() {
                return smarty.getMySelf();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns {@link RequestSender}.
     */
    public static RequestSender getRequestSender(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getRequestSender", logger.isTraceEnabled());
        RequestSender result = Sync.runOnUIThread(new Sync.Func<RequestSender, RuntimeException>(){
            public RequestSender apply() {
                return smarty.getRequestSender();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link RoomManager}.
     */
    public static RoomManager getRoomManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getRoomManager", logger.isTraceEnabled());
        RoomManager result = Sync.runOnUIThread(new Sync.Func<RoomManager, RuntimeException>(){
            public RoomManager apply() {
                return smarty.getRoomManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Smartfox object.
     *
     * @param smarty Smarty instance.
     * @return {@link SmartFox} object.
     */
    public static SmartFox getSmartFox(final Smarty smarty) {
        // Only fetching the SmartFox reference goes through runOnUIThread. Calls made later on the
        // returned object do not go through it.
        Profiler profiler = new Profiler("Smarty.getSmartFox", logger.isTraceEnabled());
        SmartFox result = Sync.runOnUIThread(new Sync.Func<SmartFox, RuntimeException>(){
            public SmartFox apply() {
                return smarty.getSmartFox();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns instance of {@link SmartFoxSyncedEventDispatcher} is used by
     * Smarty. Provides synchronized method for adding/removing listeners to/from
     * incoming events
     *
     * @param smarty Smarty instance.
     * @return {@link SmartFoxSyncedEventDispatcher}
     * @see SmartFoxSyncedEventDispatcher
     */
    public static SmartFoxSyncedEventDispatcher getSmartFoxEventDispatcher(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getSmartFoxEventDispatcher", logger.isTraceEnabled());
        // The dispatcher is fetched through runOnUIThread like the other getters. Adding or
        // removing listeners on it afterwards follows the dispatcher's own rules.
        SmartFoxSyncedEventDispatcher result = Sync.runOnUIThread(new Sync.Func<SmartFoxSyncedEventDispatcher, RuntimeException>(){
            public SmartFoxSyncedEventDispatcher apply() {
                return smarty.getSmartFoxEventDispatcher();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link StatisticsManager}.
     */
    public static StatisticsManager getStatisticsManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getStatisticsManager", logger.isTraceEnabled());
        StatisticsManager result = Sync.runOnUIThread(new Sync.Func<StatisticsManager, RuntimeException>(){
            public StatisticsManager apply() {
                return smarty.getStatisticsManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link TaskManager}.
     */
    public static TaskManager getTaskManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getTaskManager", logger.isTraceEnabled());
        TaskManager result = Sync.runOnUIThread(new Sync.Func<TaskManager, RuntimeException>(){
            public TaskManager apply() {
                return smarty.getTaskManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link UserAccountManager}.
     */
    public static UserAccountManager getUserAccountManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getUserAccountManager", logger.isTraceEnabled());
        UserAccountManager result = Sync.runOnUIThread(new Sync.Func<UserAccountManager, RuntimeException>(){
            public UserAccountManager apply() {
                return smarty.getUserAccountManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return {@link UserManager}.
     */
    public static UserManager getUserManager(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getUserManager", logger.isTraceEnabled());
        UserManager result = Sync.runOnUIThread(new Sync.Func<UserManager, RuntimeException>(){
            public UserManager apply() {
                return smarty.getUserManager();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns SDK version.
     *
     * @return SDK version.
     */
    public static String getVersion() {
        // This is the one method that takes no Smarty instance. It forwards to the static
        // Smarty.getVersion, yet still goes through runOnUIThread to match the other wrappers.
        Profiler profiler = new Profiler("Smarty.getVersion", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>(){
            public String apply() {
                return Smarty.getVersion();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Name of zone is used to connect to Smartfox Server.
     *
     * @param smarty Smarty instance.
     * @return Name of Zone.
     */
    public static String getZoneName(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.getZoneName", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>(){
            public String apply() {
                return smarty.getZoneName();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns a hash code value for the object. This method is supported for the benefit of hash tables such as those provided by <code>HashMap</code>.
     *
     * @param smarty Smarty instance.
     * @return a hash code value for this object.
     */
    public static int hashCode(final Smarty smarty) {
        // This is a static overload taking a Smarty. It does not override Object.hashCode, so
        // SmartySync's own hash code is unaffected.
        Profiler profiler = new Profiler("Smarty.hashCode", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>(){
            public Integer apply() {
                // The Integer is unboxed at the return. A null result would throw
                // NullPointerException.
                return smarty.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Checks if user is authenticated (logged in into smartfox server)
     *
     * @param smarty Smarty instance.
     * @return true if user is authenticated
     */
    public static boolean isAuthenticated(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.isAuthenticated", logger.isTraceEnabled());
        // The result reflects the state at the moment the wrapped call ran and can be stale by the
        // time the caller reads it.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.isAuthenticated();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Checks if autologin is enabled.
     *
     * @param smarty Smarty instance.
     * @return <code>true</code> if autologin is enabled, and <code>false</code> otherwise.
     */
    public static boolean isAutologinEnabled(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.isAutologinEnabled", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.isAutologinEnabled();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return <code>true</code> if <tt>Smarty</tt> will try to recover connection after connection lost; (<code>false</code>otherwise)
     */
    public static boolean isAutoreconnectEnabled(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.isAutoreconnectEnabled", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.isAutoreconnectEnabled();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Checks if there is an opened connection to Smartfox Server.
     *
     * @param smarty Smarty instance.
     * @return <code>true</code> if there is a connection opened, and <code>false</code> otherwise.
     */
    public static boolean isConnected(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.isConnected", logger.isTraceEnabled());
        // Like isAuthenticated, this is a snapshot taken inside runOnUIThread, and the connection
        // may change right after it returns.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.isConnected();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return <code>true</code> if keep alive will try to be enabled; (<code>false</code> otherwise)
     */
    public static boolean isKeepAliveEnabled(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.isKeepAliveEnabled", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.isKeepAliveEnabled();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * @return <code>true</code> if user online; (<code>false</code> otherwise)
     */
    public static boolean isOnline(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.isOnline", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>(){
            public Boolean apply() {
                return smarty.isOnline();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Tells you an alternative way to disconnect the framework. You will not receive "reliable" event notification, meaning that events such as "User Lost Connection" will not be fired by the opposite endpoint. In nutshell this differs from {@link Smarty#disconnect()} because:
     * <ul>
     * <li>{@link Smarty#disconnect()} calls the server API System#disconnectUser method. This has a number of side effects such as "user gone offline" event notifications (to buddies, sFSSG plug-in etc...)
     * <li>killConnection will still disconnect and close the socket connection to the server, but that's it. No notifications, no side effects. This is very "underground" indeed, though it can be useful when we implement specific functionalities.
     * </ul>
     *
     * @param smarty Smarty instance.
     */
    public static void killConnection(final Smarty smarty) {
        Profiler profiler = new Profiler("Smarty.killConnection", logger.isTraceEnabled());
        // killConnection is wrapped the same way as disconnect. The difference between the two,
        // described above, lies in Smarty, not in this wrapper.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.killConnection();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Wakes up a single thread that is waiting on this object's monitor. If any threads are waiting on this object, one of them is chosen to be awakened. The choice is arbitrary and occurs at the discretion of the implementation. A thread waits on an object's monitor by calling one of the wait methods.
     * <p/>
     * The awakened thread will not be able to proceed until the current thread relinquishes the lock on this object. The awakened thread will compete in the usual manner with any other threads that might be actively competing to synchronize on this object; for example, the awakened thread enjoys no reliable privilege or disadvantage in being the next thread to lock this object.
     * <p/>
     * The monitor is taken for the call, so the caller need not own it.
     *
     * @param smarty Smarty instance.
     * @see java.lang.Object#notifyAll()
     * @see java.lang.Object#wait()
     */
    public static void notify(final Smarty smarty) {
        // Object.notify is final. This static method is legal only because it is an overload with
        // a Smarty parameter.
        Profiler profiler = new Profiler("Smarty.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                // smarty.notify() runs inside apply(), so the thread that runOnUIThread uses to
                // execute apply() takes the monitor, not the thread that called this method.
                synchronized (smarty) {
                    smarty.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Wakes up all threads that are waiting on this object's monitor. A thread waits on an object's monitor by calling one of the wait methods.
     * <p/>
     * The awakened threads will not be able to proceed until the current thread relinquishes the lock on this object. The awakened threads will compete in the usual manner with any other threads that might be actively competing to synchronize on this object; for example, the awakened threads enjoy no reliable privilege or disadvantage in being the next thread to lock this object.
     * <p/>
     * The monitor is taken for the call, so the caller need not own it.
     *
     * @param smarty Smarty instance.
     * @see java.lang.Object#notify()
     * @see java.lang.Object#wait()
     */
    public static void notifyAll(final Smarty smarty) {
        // Object.notifyAll is final as well, so this too is a static overload with a Smarty
        // parameter, not an override.
        Profiler profiler = new Profiler("Smarty.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                // As with notify, the thread that runs apply() takes the monitor.
                synchronized (smarty) {
                    smarty.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Unregisters administrative message listener.
     *
     * @param smarty Smarty instance.
     * @param admMessageListener {@link AdminMessageListener} object.
     */
    public static void removeAdminMessageListener(final Smarty smarty, final AdminMessageListener admMessageListener) {
        Profiler profiler = new Profiler("Smarty.removeAdminMessageListener", logger.isTraceEnabled());
        // Same shape as addAdminMessageListener, so removal goes through runOnUIThread just as
        // registration does.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.removeAdminMessageListener(admMessageListener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", admMessageListener);
    }

    /**
     * Removes authentication listener.
     *
     * @param smarty Smarty instance.
     * @param listener {@link AuthenticationListener} object.
     */
    public static void removeAuthenticationListener(final Smarty smarty, final AuthenticationListener listener) {
        Profiler profiler = new Profiler("Smarty.removeAuthenticationListener", logger.isTraceEnabled());
        // Same shape as addAuthenticationListener, so removal goes through runOnUIThread just as
        // registration does.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.removeAuthenticationListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Removes connection listener.
     *
     * @param smarty Smarty instance.
     * @param listener {@link ConnectionListener} object.
     */
    public static void removeConnectionListener(final Smarty smarty, final ConnectionListener listener) {
        Profiler profiler = new Profiler("Smarty.removeConnectionListener", logger.isTraceEnabled());
        // Same shape as addConnectionListener, so removal goes through runOnUIThread just as
        // registration does.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.removeConnectionListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Enables or disables autologin feature.
     *
     * @param smarty Smarty instance.
     * @param autologinEnabled <code>true</code> to enable autologin, or <code>false</code> to disable it.
     */
    public static void setAutologinEnabled(final Smarty smarty, final boolean autologinEnabled) {
        Profiler profiler = new Profiler("Smarty.setAutologinEnabled", logger.isTraceEnabled());
        // The boolean parameter is final so the anonymous Func can capture it.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.setAutologinEnabled(autologinEnabled);
                return null;
            }
        }, RuntimeException.class, profiler);
        // The boolean is boxed to fill the "{}" placeholder, so the log shows "arg0: true" or
        // "arg0: false".
        profiler.log(logger, "arg0: {}", autologinEnabled);
    }

    /**
     * Enables or disables autoreconnect feature.
     *
     * @param smarty Smarty instance.
     * @param autoreconnectEnabled <code>true</code> to enable autoreconnect, or <code>false</code> otherwise.
     */
    public static void setAutoreconnectEnabled(final Smarty smarty, final boolean autoreconnectEnabled) {
        Profiler profiler = new Profiler("Smarty.setAutoreconnectEnabled", logger.isTraceEnabled());
        // Same shape as setAutologinEnabled. The flag is captured as a final boolean.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>(){
            public Void apply() {
                smarty.setAutoreconnectEnabled(autoreconnectEnabled);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", autoreconnectEnabled);
    }

    /**
     * Returns a string representation of the object. In general, the toString method returns a string that "textually represents" this object. The result should be a concise but informative representation that is easy for a person to read.
     * It is recommended that all subclasses override this method.
     * <p/>
     * The toString method for class Object returns a string consisting of the name of the class of which the object is an instance, the at-sign character `@', and the unsigned hexadecimal representation of the hash code of the object. In other words, this method returns a string equal to the value of:
     * <blockquote><pre>
     * getClass().getName() + '@' + Integer.toHexString(hashCode())
     * </pre></blockquote>
     *
     * @return a string representation of the object.
     */
    public static String toString(final Smarty smarty) {
        // This is a static overload with a Smarty parameter. It does not change SmartySync's own
        // toString, and the Javadoc above describes Object.toString in general.
        Profiler profiler = new Profiler("Smarty.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>(){
            public String apply() {
                // Any toString override in Smarty gives the text. Without one, the result takes
                // the default class-name-and-hash form shown above.
                return smarty.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
}
