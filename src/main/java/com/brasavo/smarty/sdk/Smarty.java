/*
 * Keeps the connection and login state for the whole SDK. The constructor reads host, port and
 * zone from resources, registers one dispatcher on the SmartFox client for every listed event
 * type, builds the managers and connects. Its own event listener drives the rest: a successful
 * connection triggers autologin, a failed or lost one may schedule a reconnect after 3000 ms, and
 * login and logout set or clear mySelf before the listeners are told. Three votings gate
 * autologin, autoreconnect and keep-alive, and Smarty holds one voter in each of the first two.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.brasavo.smarty.sdk.internal.tasks.TaskManager;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * The SDK's root: owns the SmartFox connection to the server and every manager. It connects when
 * created, reconnects after a failed or lost connection and logs in automatically as a guest, each
 * while its voting passes. All of it lives on the main thread, where the dispatcher hands the
 * SmartFox events.
 */
public class Smarty {

    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    private static final int GAME_PROTOCOL_VERSION = 1;
    /**
     * Waited after each failed or lost connection: a failure at time t retries at t + 3000 ms, and
     * each further failure waits again, while autoreconnect holds and no disconnect() was asked
     * for.
     */
    private static final long AUTORECONNECT_DELAY_MS = 3000;

    /**
     * Every SmartFox event type the SDK listens to. The dispatcher is registered for all of them.
     */
    private static final List<String> SMARTFOX_EVENT_TYPES = Arrays.asList(
            "connection",
            "connectionLost",
            "login",
            "loginError",
            "logout",
            "roomJoin",
            "userEnterRoom",
            "userExitRoom",
            "roomVariablesUpdate",
            "userVariablesUpdate",
            "extensionResponse",
            "adminMessage",
            "buddyListInit",
            "buddyAdd",
            "buddyRemove",
            "buddyBlock",
            "buddyOnlineStateChange",
            "buddyVariablesUpdate",
            "buddyError"
    );

    private static final Logger logger = LoggerFactory.getLogger(Smarty.class);


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private Context context;
    /**
     * Sent with every login by createLoginParams.
     */
    private String appKey;
    private int appId;
    private String appSecret;
    private int coinsAwardValue;
    private String appVersion;

    /**
     * Read from resources once in the constructor and used by every connect().
     */
    private String serverHost;
    private int serverPort;
    private String zoneName;

    /**
     * Built on the main looper; the reconnect runnable is posted to and removed from it.
     */
    private EventLoop.Handler handler;
    private SmartFox smartFox;
    private SmartFoxSyncedEventDispatcher smartFoxEventDispatcher;
    private TaskManager taskManager;
    private RequestSender requestSender;
    private ErrorHandler errorHandler;

    /**
     * Three separate votings; each getter hands one out so other code can add voters, and the
     * is*Enabled methods read their results.
     */
    private UnanimousVoting autologinVoting;
    private UnanimousVoting autoreconnectVoting;
    private UnanimousVoting keepAliveVoting;
    /**
     * Smarty's own votes; the setters change only these, so the voting's result is still read with
     * getResult() afterwards, as other voters can count too.
     */
    private UnanimousVoting.ImpatientVoter autologinVoter;
    private UnanimousVoting.ImpatientVoter autoreconnectVoter;

    private UserManager userManager;
    private RoomManager roomManager;
    private UserAccountManager userAccountManager;
    private BuddyManager buddyManager;
    private GameManager gameManager;
    private InvitationManager invitationManager;
    private LeaderboardManager leaderboardManager;
    private MatchHistoryManager matchHistoryManager;
    private StatisticsManager statisticsManager;

    /**
     * Listener sets for the three kinds of notice Smarty sends itself; each is filled through the
     * matching add and remove methods.
     */
    private Listeners<ConnectionListener> connectionListeners;
    private Listeners<AuthenticationListener> authenticationListeners;
    private Listeners<AdminMessageListener> adminMessageListeners;

    /**
     * True from connect() until the connection event answers it.
     */
    private boolean connecting;
    /**
     * Set by disconnect(): no reconnection until autoreconnect is enabled again.
     */
    private boolean disconnectRequested;
    /**
     * Set while a Smarty-started login is pending, so a second connection or voting change does
     * not start another.
     */
    private boolean autologinInProgress;
    /**
     * Non-null exactly while logged in.
     */
    private User mySelf;
    /**
     * The last login error; cleared by a successful login, not by logout.
     */
    private Error authenticationError;

    /**
     * One instance for the whole lifetime, so removeEvent can cancel exactly the reconnect that
     * scheduleReconnect posted.
     */
    private Runnable reconnectRunnable;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    /**
     * Must be called on the main thread. Connects at once.
     *
     * @param appVersion The game's own version, sent at login.
     */
    Smarty(Context context, String appKey, int appId, String appSecret, int coinsAwardValue, String appVersion) {
        this.context = context;
        this.appKey = appKey;
        this.appId = appId;
        this.appSecret = appSecret;
        this.coinsAwardValue = coinsAwardValue;
        this.appVersion = appVersion;

        // Host, port and zone come from the SDK's resources, not from the caller.
        Resources resources = context.getResources();
        serverHost = resources.getString(R.string.smarty_server_host);
        serverPort = resources.getInteger(R.integer.smarty_server_port);
        zoneName = resources.getString(R.string.smarty_zone_name);

        connectionListeners = new Listeners<ConnectionListener>(this);
        authenticationListeners = new Listeners<AuthenticationListener>(this);
        adminMessageListeners = new Listeners<AdminMessageListener>(this);

        reconnectRunnable = new Runnable() {
            @Override
            public void run() {
                connectIfDisconnected();
            }
        };

        // Main looper, so reconnects and the dispatcher's events run on the thread the constructor
        // requires.
        handler = new EventLoop.Handler(Looper.getMainLooper());
        smartFox = new SmartFox();
        smartFoxEventDispatcher = new SmartFoxSyncedEventDispatcher(handler);
        // The same dispatcher object is registered once per type, so each listed event goes
        // through it.
        for (String eventType : SMARTFOX_EVENT_TYPES) {
            smartFox.addEventListener(eventType, smartFoxEventDispatcher);
        }
        // Added first, so every other listener already sees my login, logout and connection state.
        smartFoxEventDispatcher.addListener(createSmartFoxEventListener());

        taskManager = new TaskManager();
        requestSender = new RequestSender(this);
        errorHandler = new ErrorHandler(context);

        // The votings are built before the managers, which get this Smarty and can reach them
        // through the getters.
        createVotings();

        userManager = new UserManager(this);
        roomManager = new RoomManager(this);
        // The account manager gets its own store named "smarty" in this context.
        userAccountManager = new UserAccountManager(this, new DataStore(context, "smarty"));
        buddyManager = new BuddyManager(this);
        gameManager = new GameManager(this);
        invitationManager = new InvitationManager(this);
        leaderboardManager = new LeaderboardManager(this);
        matchHistoryManager = new MatchHistoryManager(this);
        statisticsManager = new StatisticsManager(this);

        // Last step, after every manager exists; the answer comes back as a connection event
        // through the dispatcher.
        connect();
    }

    private void createVotings() {
        autologinVoting = new UnanimousVoting();
        autologinVoter = autologinVoting.new ImpatientVoter(true);
        autologinVoting.addVoter(autologinVoter);
        autologinVoting.addListener(new UnanimousVoting.ResultListener() {
            @Override
            public void onResultChange(UnanimousVoting voting, boolean result) {
                // Only a change to true acts: it starts autologin if connected and not logged in;
                // a change to false leaves a pending login running.
                if (result) {
                    autologinIfNeeded();
                }
            }
        });

        autoreconnectVoting = new UnanimousVoting();
        autoreconnectVoter = autoreconnectVoting.new ImpatientVoter(true);
        autoreconnectVoting.addVoter(autoreconnectVoter);
        autoreconnectVoting.addListener(new UnanimousVoting.ResultListener() {
            @Override
            public void onResultChange(UnanimousVoting voting, boolean result) {
                // True ends a disconnect() and connects if needed; false only cancels a pending
                // reconnect and keeps the current connection.
                if (result) {
                    reconnectNow();
                } else {
                    handler.removeEvent(reconnectRunnable);
                }
            }
        });

        // Smarty has no vote of its own here. The game manager reads the result.
        keepAliveVoting = new UnanimousVoting();
    }


    // ****************************************************************
    // @ GETTERS
    // ****************************************************************

    static String getVersion() {
        return Version.NAME;
    }

    int getGameProtocolVersion() {
        return GAME_PROTOCOL_VERSION;
    }

    String getZoneName() {
        return zoneName;
    }

    Context getContext() {
        return context;
    }

    int getCoinsAwardValue() {
        return coinsAwardValue;
    }

    EventLoop.Handler getHandler() {
        return handler;
    }

    SmartFox getSmartFox() {
        return smartFox;
    }

    SmartFoxSyncedEventDispatcher getSmartFoxEventDispatcher() {
        return smartFoxEventDispatcher;
    }

    TaskManager getTaskManager() {
        return taskManager;
    }

    RequestSender getRequestSender() {
        return requestSender;
    }

    ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    UserManager getUserManager() {
        return userManager;
    }

    RoomManager getRoomManager() {
        return roomManager;
    }

    UserAccountManager getUserAccountManager() {
        return userAccountManager;
    }

    BuddyManager getBuddyManager() {
        return buddyManager;
    }

    GameManager getGameManager() {
        return gameManager;
    }

    InvitationManager getInvitationManager() {
        return invitationManager;
    }

    LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    MatchHistoryManager getMatchHistoryManager() {
        return matchHistoryManager;
    }

    StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    /**
     * Returns null while not logged in.
     */
    User getMySelf() {
        return mySelf;
    }

    /**
     * The parameters of every login: the game's identity and the versions the server checks. The
     * caller adds its own to the returned object.
     */
    ISFSObject createLoginParams() {
        // A new object on each call, so what one caller adds never reaches another login.
        ISFSObject params = new SFSObject();
        params.putUtfString("appKey", appKey);
        params.putInt("appId", appId);
        params.putUtfString("appSecret", appSecret);
        params.putInt("coinsAwardValue", coinsAwardValue);
        params.putUtfString("appVersion", appVersion);
        params.putUtfString("apiVersion", getVersion());
        params.putInt("gameProtocolVersion", getGameProtocolVersion());
        return params;
    }


    // ****************************************************************
    // @ CONNECTION
    // ****************************************************************

    boolean isConnected() {
        // Reports the SmartFox client's own state, so it can be false while connecting is still
        // true.
        return smartFox.isConnected();
    }

    boolean isAuthenticated() {
        // Tied to mySelf, which login sets and logout or a lost connection clears.
        return mySelf != null;
    }

    boolean isOnline() {
        // Online needs both: connected but not yet logged in counts as offline.
        return isConnected() && isAuthenticated();
    }

    /**
     * The last login error, or null after a successful login.
     */
    Error getAuthenticationError() {
        return authenticationError;
    }

    /**
     * Stays disconnected until autoreconnect is enabled again or its voting turns true again.
     */
    void disconnect() {
        logger.debug("Disconnect.");
        // Set before the socket is closed so that the connectionLost handling that follows
        // schedules nothing.
        disconnectRequested = true;
        // Also cancels a reconnect already waiting on the handler.
        handler.removeEvent(reconnectRunnable);
        smartFox.disconnect();
    }

    /**
     * Drops the connection without logging out. Counts as a lost connection, so autoreconnect
     * applies.
     */
    void killConnection() {
        logger.debug("Kill connection.");
        smartFox.killConnection();
    }

    private void connect() {
        logger.debug("Connect. host: {}, port: {}", serverHost, serverPort);
        // A reconnect still waiting is cancelled so it cannot start a second attempt after this
        // one.
        handler.removeEvent(reconnectRunnable);
        // Stays true until onSmartFoxConnection, which blocks connectIfDisconnected meanwhile.
        connecting = true;
        smartFox.connect(serverHost, serverPort);
    }

    private void connectIfDisconnected() {
        // Does nothing while an attempt is pending or the client is connected, e.g. when the
        // delayed reconnect fires after autoreconnect already connected.
        if (!connecting && !isConnected()) {
            connect();
        }
    }

    /**
     * Called when autoreconnect passes again: that also ends a disconnect() and connects at once.
     */
    private void reconnectNow() {
        disconnectRequested = false;
        // Clears the flag first so later failures and losses can schedule reconnects again.
        connectIfDisconnected();
    }

    private void scheduleReconnect() {
        // Both must hold: with autoreconnect off, or after disconnect(), a failed or lost
        // connection stays down.
        if (autoreconnectVoting.getResult() && !disconnectRequested) {
            logger.debug("Reconnect in {} ms.", AUTORECONNECT_DELAY_MS);
            // Posted, not run: the attempt starts on the handler after the delay, unless
            // connect(), disconnect() or the voting turning false cancels it first.
            handler.postEventDelayed(reconnectRunnable, AUTORECONNECT_DELAY_MS);
        }
    }


    // ****************************************************************
    // @ VOTINGS
    // ****************************************************************

    UnanimousVoting getAutologinVoting() {
        return autologinVoting;
    }

    UnanimousVoting getAutoreconnectVoting() {
        return autoreconnectVoting;
    }

    UnanimousVoting getKeepAliveVoting() {
        return keepAliveVoting;
    }

    boolean isAutologinEnabled() {
        return autologinVoting.getResult();
    }

    boolean isAutoreconnectEnabled() {
        return autoreconnectVoting.getResult();
    }

    boolean isKeepAliveEnabled() {
        return keepAliveVoting.getResult();
    }

    void setAutologinEnabled(boolean autologinEnabled) {
        autologinVoter.setVote(autologinEnabled);
    }

    /**
     * Enabling also ends a disconnect(), even when the voting's result does not change.
     */
    void setAutoreconnectEnabled(boolean autoreconnectEnabled) {
        autoreconnectVoter.setVote(autoreconnectEnabled);
        // After disconnect(), enabling while the result was already true still reconnects through
        // this call; if the voting listener ran reconnectNow as well, connecting is already set
        // and the second call does nothing.
        if (autoreconnectEnabled && autoreconnectVoting.getResult()) {
            reconnectNow();
        }
    }

    private void autologinIfNeeded() {
        // Both callers, a successful connection and the voting turning true, go through these four
        // checks, so whichever comes second while a login is pending returns here.
        if (!isConnected() || isAuthenticated() || autologinInProgress || !autologinVoting.getResult()) {
            return;
        }

        logger.debug("Autologin.");
        // Set before the request so a repeated call during it returns early.
        autologinInProgress = true;
        // The password is used only if a new guest account has to be registered.
        userAccountManager.registerIfNeededAndLogin(UUID.randomUUID().toString(), UserAccountType.GUEST, new LoginRequest.OnLoginListener() {
            @Override
            public void onLoginSuccess(String login) {
                // Cleared in both outcomes so a later connection or voting change can try again.
                autologinInProgress = false;
                logger.debug("Autologin succeeded. login: {}", login);
            }

            @Override
            public void onLoginFailed(Error error) {
                autologinInProgress = false;
                logger.warn("Autologin failed. error: {}", error);
            }
        });
    }


    // ****************************************************************
    // @ LISTENERS
    // ****************************************************************

    boolean containsConnectionListener(ConnectionListener listener) {
        return connectionListeners.containsListener(listener);
    }

    void addConnectionListener(ConnectionListener listener) {
        connectionListeners.addListener(listener);
    }

    void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.removeListener(listener);
    }

    boolean containsAuthenticationListener(AuthenticationListener listener) {
        return authenticationListeners.containsListener(listener);
    }

    void addAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.addListener(listener);
    }

    void removeAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.removeListener(listener);
    }

    boolean containsAdminMessageListener(AdminMessageListener listener) {
        return adminMessageListeners.containsListener(listener);
    }

    void addAdminMessageListener(AdminMessageListener listener) {
        adminMessageListeners.addListener(listener);
    }

    void removeAdminMessageListener(AdminMessageListener listener) {
        adminMessageListeners.removeListener(listener);
    }


    // ****************************************************************
    // @ SMARTFOX EVENT LISTENER
    // ****************************************************************

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                String type = event.getType();
                Map<String, Object> arguments = event.getArguments();

                // Each argument is cast to the type the handler expects; events of other listed
                // types are left to the other listeners.
                if (type.equals("connection")) {
                    onSmartFoxConnection((Boolean) arguments.get("success"));
                } else if (type.equals("connectionLost")) {
                    onSmartFoxConnectionLost((String) arguments.get("reason"));
                } else if (type.equals("login")) {
                    // The login data carries the profile array read in onSmartFoxLogin.
                    onSmartFoxLogin((sfs2x.client.entities.User) arguments.get("user"), (ISFSObject) arguments.get("data"));
                } else if (type.equals("loginError")) {
                    onSmartFoxLoginError((Short) arguments.get("errorCode"));
                } else if (type.equals("logout")) {
                    onSmartFoxLogout();
                } else if (type.equals("adminMessage")) {
                    onSmartFoxAdminMessage((String) arguments.get("message"));
                }
            }
        };
    }

    private void onSmartFoxConnection(boolean success) {
        // Cleared for success and failure alike, so a later connectIfDisconnected can act.
        connecting = false;

        if (success) {
            logger.debug("Connected.");
            connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
                @Override
                public void notify(ConnectionListener listener) {
                    listener.onConnection(Smarty.this);
                }
            });

            // Connection listeners hear of the connection before autologin starts.
            autologinIfNeeded();
        } else {
            logger.warn("Connection failed. host: {}, port: {}", serverHost, serverPort);
            // The error handler sees the failure before the connection listeners do.
            errorHandler.handleError(Error.createConnectionError());
            connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
                @Override
                public void notify(ConnectionListener listener) {
                    listener.onConnectionFailed(Smarty.this);
                }
            });

            // Retried only after listeners and the error handler ran, and only if
            // scheduleReconnect's conditions hold.
            scheduleReconnect();
        }
    }

    private void onSmartFoxConnectionLost(String reason) {
        logger.debug("Connection lost. reason: {}", reason);
        // Clearing mySelf makes isAuthenticated false; only connection listeners are told here,
        // not the authentication listeners.
        mySelf = null;

        connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnectionLost(Smarty.this);
            }
        });

        // After disconnect() the reason is "manual" and disconnectRequested is set, so nothing is
        // scheduled.
        scheduleReconnect();
    }

    private void onSmartFoxLogin(sfs2x.client.entities.User sfsUser, ISFSObject data) {
        // A successful login clears the previous error.
        authenticationError = null;
        // The SDK User for my SmartFox user, from the user manager.
        mySelf = userManager.getUser(sfsUser);
        // The profile comes from the "profile" array in the login data and is attached before
        // listeners run, since each Room built later reads getMySelf().getProfile().
        mySelf.setProfile(new UserProfile(mySelf, data.getSFSArray("profile"), true, this));
        logger.debug("Logged in. userName: {}", mySelf.getName());

        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogin(Smarty.this);
            }
        });
    }

    private void onSmartFoxLoginError(Short errorCode) {
        final Error error = Error.createAuthenticationError(errorCode);
        // Kept for getAuthenticationError until the next successful login.
        authenticationError = error;
        // Handled before the listeners are told, and with the same Error object they receive.
        errorHandler.handleError(error);

        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLoginError(Smarty.this, error);
            }
        });
    }

    private void onSmartFoxLogout() {
        logger.debug("Logged out.");
        // Clearing mySelf makes isAuthenticated and isOnline false before the listeners run.
        mySelf = null;

        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogout(Smarty.this);
            }
        });
    }

    private void onSmartFoxAdminMessage(final String message) {
        adminMessageListeners.notifyListeners(new Listeners.Notifier<AdminMessageListener>() {
            @Override
            public void notify(AdminMessageListener listener) {
                listener.onAdminMessage(Smarty.this, message);
            }
        });
    }
}
