// Stands in for the game server (SmartFoxServer 2X with the SDK's server extension): an in-process server for the SmartFox client stand-in.
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One zone ("Smarty") with in-memory accounts, rooms, buddy lists, games and records. Everything
 * runs on the server's one thread (requests, timers), so the state needs no locks. Clients of this
 * process reach it through {@link #connect(int, ClientLink)} by its port.
 */
public class StandInServer {

    static final String ZONE_NAME = "Smarty";

    // Error ids of the extension (as the SDK's Error names them)
    static final String ERROR_SERVER = "request.internal_error";
    static final String ERROR_INVALID_PARAMS = "request.invalid_params";
    static final String ERROR_EMPTY_VALUE = "validation.empty_value_not_allowed";
    static final String ERROR_INVALID_EMAIL = "validation.invalid_email_format";
    static final String ERROR_VALUE_OUT_OF_SET = "validation.value_out_of_set";
    static final String ERROR_VARIABLE_UNKNOWN = "user_profile.variable.unknown";
    static final String ERROR_VARIABLE_TYPE = "user_profile.variable.invalid_type";
    static final String ERROR_NAME_TAKEN = "user.name.already_taken";
    static final String ERROR_NAME_FORMAT = "user.name.invalid_format";
    static final String ERROR_OLD_PASSWORD = "auth.old_password_is_invalid";
    static final String ERROR_LEADERBOARD_UNKNOWN = "leaderboard.identifier.unknown";

    private static final Logger logger = Logger.getLogger(StandInServer.class.getName());
    /** The started servers by port. */
    private static final Map<Integer, StandInServer> running = new HashMap<Integer, StandInServer>();

    private final int port;
    private ScheduledThreadPoolExecutor executor;
    final Random random = new Random();

    // Timings (tests shorten them)
    volatile int readyCountdownSeconds = 30;
    volatile long pingIntervalMs = 5000;
    volatile int maxMissedPings = 3;
    volatile int invitationTimeoutSeconds = 30;

    final List<Session> sessions = new ArrayList<Session>();
    /** By name. */
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<Integer, ServerRoom> rooms = new LinkedHashMap<Integer, ServerRoom>();
    private int nextAccountId = 1;
    private int nextRoomId = 1;

    final Accounts accountCommands = new Accounts(this);
    final Buddies buddies = new Buddies(this);
    final Games games = new Games(this);
    final Invitations invitations = new Invitations(this);
    final StatsStore stats = new StatsStore();

    public StandInServer(int port) {
        this.port = port;
    }

    // ****************************************************************
    // * PUBLIC
    // ****************************************************************

    public void start() {
        synchronized (running) {
            if (running.containsKey(port)) {
                throw new IllegalStateException("A server already runs on port " + port);
            }
            executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "StandInServer-" + port);
                    thread.setDaemon(true);
                    return thread;
                }
            });
            executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            running.put(port, this);
        }
    }

    /**
     * Drops every client (connectionLost "unknown") and ends the server thread.
     */
    public void stop() {
        synchronized (running) {
            if (running.get(port) != this) {
                return;
            }
            running.remove(port);
        }
        execute(new Runnable() {
            @Override
            public void run() {
                for (Session session : new ArrayList<Session>(sessions)) {
                    drop(session);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Opens a connection of a client to the server started on that port; null when none runs there.
     */
    public static Session connect(int port, ClientLink link) {
        final StandInServer server;
        synchronized (running) {
            server = running.get(port);
        }
        if (server == null) {
            return null;
        }
        final Session session = new Session(server, link);
        server.execute(new Runnable() {
            @Override
            public void run() {
                server.sessions.add(session);
            }
        });
        return session;
    }

    /**
     * Sends "adminMessage" to every connected client.
     */
    public void sendAdminMessage(final String text) {
        execute(new Runnable() {
            @Override
            public void run() {
                ISFSObject message = message("adminMessage");
                message.putUtfString("message", text);
                for (Session session : sessions) {
                    session.send(message);
                }
            }
        });
    }

    public void setReadyCountdownSeconds(int readyCountdownSeconds) {
        this.readyCountdownSeconds = readyCountdownSeconds;
    }

    public void setPingIntervalMs(long pingIntervalMs) {
        this.pingIntervalMs = pingIntervalMs;
    }

    public void setMaxMissedPings(int maxMissedPings) {
        this.maxMissedPings = maxMissedPings;
    }

    public void setInvitationTimeoutSeconds(int invitationTimeoutSeconds) {
        this.invitationTimeoutSeconds = invitationTimeoutSeconds;
    }

    public void addLeaderboard(String id) {
        stats.addLeaderboard(id);
    }

    // ****************************************************************
    // * REQUESTS
    // ****************************************************************

    void onRequest(Session session, ISFSObject request) {
        String type = request.getUtfString("t");
        if (type.equals("login")) {
            accountCommands.login(session, request);
        } else if (session.account == null) {
            logger.warning("Request of a session that is not logged in ignored: " + type);
        } else if (type.equals("logout")) {
            accountCommands.logout(session);
        } else if (type.equals("ext")) {
            onExtensionRequest(session, request.getUtfString("cmd"), request.getSFSObject("params"));
        } else if (type.equals("setRoomVars")) {
            ServerRoom room = rooms.get(request.getInt("room"));
            if (room != null && room.users.contains(session)) {
                setRoomVariables(room, request.getSFSArray("vars"));
                games.startIfAllReady(room);
            }
        } else if (type.equals("setUserVars")) {
            setUserVariables(session, request.getSFSArray("vars"));
        } else if (type.equals("initBuddyList")) {
            buddies.init(session);
        } else if (type.equals("addBuddy")) {
            buddies.add(session, request.getUtfString("buddyName"));
        } else if (type.equals("removeBuddy")) {
            buddies.remove(session, request.getUtfString("buddyName"));
        } else if (type.equals("blockBuddy")) {
            buddies.block(session, request.getUtfString("buddyName"), request.getBool("blocked"));
        } else if (type.equals("goOnline")) {
            buddies.goOnline(session, request.getBool("online"));
        } else if (type.equals("setBuddyVars")) {
            buddies.setVariables(session, request.getSFSArray("vars"));
        } else {
            logger.warning("Unknown request: " + type);
        }
    }

    /**
     * Runs an extension command. A command that fails on its params (missing or of another type)
     * answers request.invalid_params.
     */
    private void onExtensionRequest(Session session, String cmd, ISFSObject params) {
        try {
            if (cmd.equals("user.changeName")) {
                accountCommands.changeName(session, cmd, params);
            } else if (cmd.equals("user.changePassword")) {
                accountCommands.changePassword(session, cmd, params);
            } else if (cmd.equals("user.profile.setProfileVariable")) {
                accountCommands.setProfileVariable(session, cmd, params);
            } else if (cmd.equals("game.lobby.create")) {
                games.createLobby(session, cmd, params);
            } else if (cmd.equals("game.lobby.join")) {
                games.joinLobby(session, cmd, params);
            } else if (cmd.equals("game.lobby.leave")) {
                games.leave(session, cmd);
            } else if (cmd.equals("game.automatch.start")) {
                games.startAutomatch(session, cmd);
            } else if (cmd.equals("game.room.msg")) {
                games.sendMessage(session, params);
            } else if (cmd.equals("game.room.pong")) {
                games.pong(session);
            } else if (cmd.equals("game.invitation.send")) {
                invitations.send(session, cmd, params);
            } else if (cmd.equals("game.invitation.reject")) {
                invitations.reject(session, cmd, params);
            } else if (cmd.equals("leaderboard.submitScore")) {
                String leaderboard = params.getUtfString("leaderboard");
                if (stats.submitScore(leaderboard, session.account.name, params.getLong("score"))) {
                    succeed(session, cmd, new SFSObject());
                } else {
                    fail(session, cmd, ERROR_LEADERBOARD_UNKNOWN, null, "leaderboard");
                }
            } else if (cmd.equals("leaderboard.getSummary")) {
                getLeaderboardSummary(session, cmd, params);
            } else if (cmd.equals("matchHistory.report")) {
                stats.reportMatch(session.account.name, params.getBool("won"), params.getLong("score"), params.getInt("coins"));
                succeed(session, cmd, new SFSObject());
            } else if (cmd.equals("matchHistory.get")) {
                succeed(session, cmd, stats.getMatchHistory(session.account.name, params.getInt("offset"), params.getInt("limit")));
            } else if (cmd.equals("statistics.get")) {
                succeed(session, cmd, stats.getStatistics(session.account.name));
            } else {
                logger.warning("Unknown extension command: " + cmd);
                fail(session, cmd, ERROR_SERVER, null, null);
            }
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "Extension command failed: " + cmd + ", params: " + params, e);
            fail(session, cmd, ERROR_INVALID_PARAMS, null, null);
        }
    }

    /**
     * Ranks all players (GLOBAL) or the user and his buddies (FRIENDS); "user" null means the caller.
     */
    private void getLeaderboardSummary(Session session, String cmd, ISFSObject params) {
        String leaderboard = params.getUtfString("leaderboard");
        String type = params.getUtfString("type");
        String userName = params.getUtfString("user") != null ? params.getUtfString("user") : session.account.name;

        List<String> rankedUsers = null;
        if ("FRIENDS".equals(type)) {
            rankedUsers = new ArrayList<String>();
            rankedUsers.add(userName);
            Account account = accounts.get(userName);
            if (account != null) {
                rankedUsers.addAll(account.buddies.keySet());
            }
        }

        ISFSArray entries = stats.getSummary(leaderboard, params.getInt("futureLength"), params.getInt("pastLength"), rankedUsers, userName);
        if (entries == null) {
            fail(session, cmd, ERROR_LEADERBOARD_UNKNOWN, null, "leaderboard");
            return;
        }
        ISFSObject result = new SFSObject();
        result.putUtfString("leaderboard", leaderboard);
        result.putUtfString("type", type);
        result.putSFSArray("entries", entries);
        succeed(session, cmd, result);
    }

    // ****************************************************************
    // * SESSIONS
    // ****************************************************************

    void close(Session session) {
        if (session.closed) {
            return;
        }
        session.closed = true;
        if (session.account != null) {
            endLogin(session);
        }
        sessions.remove(session);
    }

    /**
     * Closes the session from the server's side; its client gets connectionLost "unknown".
     */
    void drop(Session session) {
        close(session);
        session.link.dropped();
    }

    /**
     * The user goes: he leaves his rooms, and his buddies see him offline.
     */
    void endLogin(Session session) {
        for (ServerRoom room : new ArrayList<ServerRoom>(session.rooms)) {
            leaveRoom(room, session);
        }
        Account account = session.account;
        account.session = null;
        session.account = null;
        session.loginParams = null;
        session.buddyListInited = false;
        for (String name : session.userVariables.getKeys()) {
            session.userVariables.removeElement(name);
        }
        buddies.sendOnlineState(account, false);
    }

    Session sessionOf(int userId) {
        for (Session session : sessions) {
            if (session.account != null && session.account.id == userId) {
                return session;
            }
        }
        return null;
    }

    Account createAccount(String name, String password, ISFSArray profile) {
        Account account = new Account(nextAccountId++, name, password, profile);
        accounts.put(name, account);
        return account;
    }

    // ****************************************************************
    // * ROOMS AND VARIABLES
    // ****************************************************************

    ServerRoom createRoom(String namePrefix, int maxUsers) {
        int id = nextRoomId++;
        ServerRoom room = new ServerRoom(id, namePrefix + id, maxUsers);
        rooms.put(id, room);
        return room;
    }

    /**
     * Joins the user: "roomJoin" to him, "userEnterRoom" to the others in the room.
     */
    void joinRoom(ServerRoom room, Session session) {
        room.users.add(session);
        session.rooms.add(room);

        ISFSObject joined = message("roomJoin");
        joined.putSFSObject("room", roomObject(room));
        session.send(joined);

        ISFSObject entered = message("userEnterRoom");
        entered.putInt("room", room.id);
        entered.putSFSObject("user", userObject(session));
        for (Session other : room.users) {
            if (other != session) {
                other.send(entered);
            }
        }
    }

    /**
     * "userExitRoom" to everyone in the room, him included. An empty room is removed.
     */
    void leaveRoom(ServerRoom room, Session session) {
        if (!room.users.contains(session)) {
            return;
        }
        ISFSObject exited = message("userExitRoom");
        exited.putInt("room", room.id);
        exited.putInt("user", session.userId());
        for (Session user : room.users) {
            user.send(exited);
        }

        room.users.remove(session);
        session.rooms.remove(room);
        if (room.users.isEmpty()) {
            room.cancelTimers();
            // Every room is removed as soon as its last user leaves, unlike SmartFoxServer 2X,
            // where whether an empty room goes depends on the room's remove mode and on whether it
            // was created at runtime or in the zone configuration.
            rooms.remove(room.id);
        } else {
            games.onUserLeft(room, session);
        }
    }

    /**
     * Stores the variables ([name, value, ...]; a null value deletes) and sends them to the users
     * of the room.
     */
    void setRoomVariables(ServerRoom room, ISFSArray variables) {
        store(room.variables, variables);
        ISFSObject update = message("roomVariablesUpdate");
        update.putInt("room", room.id);
        update.putSFSArray("vars", variables);
        for (Session user : room.users) {
            user.send(update);
        }
    }

    /**
     * Variables the server itself sets on a room, from name -> value.
     */
    void setRoomVariables(ServerRoom room, ISFSObject values) {
        setRoomVariables(room, variables(values));
    }

    /**
     * Stores the user's variables and sends them to him and to the users sharing a room with him.
     */
    void setUserVariables(Session session, ISFSArray variables) {
        store(session.userVariables, variables);
        Set<Session> recipients = new LinkedHashSet<Session>();
        recipients.add(session);
        for (ServerRoom room : session.rooms) {
            recipients.addAll(room.users);
        }
        ISFSObject update = message("userVariablesUpdate");
        update.putInt("user", session.userId());
        update.putSFSArray("vars", variables);
        for (Session recipient : recipients) {
            recipient.send(update);
        }
    }

    ISFSObject userObject(Session session) {
        ISFSObject user = new SFSObject();
        // The user id sent to clients is the account's id, so it stays the same across logins,
        // unlike SmartFoxServer 2X, which gives each user an id for the length of the login.
        user.putInt("id", session.userId());
        user.putUtfString("name", session.account.name);
        user.putSFSArray("vars", variables(session.userVariables));
        return user;
    }

    private ISFSObject roomObject(ServerRoom room) {
        ISFSArray users = new SFSArray();
        for (Session user : room.users) {
            users.addSFSObject(userObject(user));
        }
        ISFSObject roomObj = new SFSObject();
        roomObj.putInt("id", room.id);
        roomObj.putUtfString("name", room.name);
        roomObj.putInt("maxUsers", room.maxUsers);
        roomObj.putSFSArray("vars", variables(room.variables));
        roomObj.putSFSArray("users", users);
        return roomObj;
    }

    /**
     * name -> value as the protocol's variables: [name, value] each.
     */
    static ISFSArray variables(ISFSObject values) {
        ISFSArray variables = new SFSArray();
        for (String name : values.getKeys()) {
            variables.addSFSArray(variable(name, values.get(name)));
        }
        return variables;
    }

    static ISFSArray variable(String name, SFSDataWrapper value) {
        ISFSArray variable = new SFSArray();
        variable.addUtfString(name);
        variable.add(value);
        return variable;
    }

    /**
     * Stores the variables ([name, value, ...]) under their names; a null value deletes its name.
     */
    static void store(ISFSObject values, ISFSArray variables) {
        for (int i = 0; i < variables.size(); i++) {
            ISFSArray variable = variables.getSFSArray(i);
            if (variable.get(1).getObject() == null) {
                values.removeElement(variable.getUtfString(0));
            } else {
                values.put(variable.getUtfString(0), variable.get(1));
            }
        }
    }

    // ****************************************************************
    // * MESSAGES
    // ****************************************************************

    static ISFSObject message(String type) {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", type);
        return message;
    }

    /**
     * An extensionResponse; sourceRoom when it is sent for a room.
     */
    void push(Session session, String cmd, ISFSObject params, Integer sourceRoom) {
        ISFSObject message = message("extensionResponse");
        message.putUtfString("cmd", cmd);
        message.putSFSObject("params", params);
        if (sourceRoom != null) {
            message.putInt("sourceRoom", sourceRoom);
        }
        session.send(message);
    }

    void succeed(Session session, String cmd, ISFSObject result) {
        push(session, cmd + "Success", result, null);
    }

    /**
     * Answers {error: {id, params, fieldName}}.
     */
    void fail(Session session, String cmd, String errorId, ISFSObject errorParams, String fieldName) {
        ISFSObject error = new SFSObject();
        error.putUtfString("id", errorId);
        error.putSFSObject("params", errorParams != null ? errorParams : new SFSObject());
        error.putUtfString("fieldName", fieldName);
        ISFSObject result = new SFSObject();
        result.putSFSObject("error", error);
        push(session, cmd + "Failed", result, null);
    }

    // ****************************************************************
    // * THREAD
    // ****************************************************************

    void execute(Runnable task) {
        try {
            executor.execute(guard(task));
        } catch (RejectedExecutionException e) {
            logger.fine("Server stopped; task dropped.");
        }
    }

    ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        return executor.schedule(guard(task), delayMs, TimeUnit.MILLISECONDS);
    }

    ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long periodMs) {
        return executor.scheduleAtFixedRate(guard(task), periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** A failing task is logged; it must not end the thread or cancel a periodic task. */
    private static Runnable guard(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    logger.log(Level.SEVERE, "Server task failed.", e);
                }
            }
        };
    }
}
