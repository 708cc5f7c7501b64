// Part of the in-process game server stand-in: lobbies, automatching and game rooms (game.lobby.*, game.automatch.start, game.room.*).
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A lobby (room variable type "lobby", private, with a password) fills up; when full it becomes a
 * game room (type "game") with its users. The game room waits for every user's "ready_<id>" while
 * "readyCounter" counts down: all ready -> "state" 1 (PLAYING) and a "startingPlayer"; the counter
 * at 0 first -> "state" 2 (FINISHED). While the state is 0 or 1 the users get "game.room.ping";
 * a user who missed more than maxMissedPings pongs is dropped from the room.
 */
final class Games {

    private static final int STATE_WAITING_FOR_PLAYERS_READY = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_FINISHED = 2;

    private final StandInServer server;

    Games(StandInServer server) {
        this.server = server;
    }

    // ****************************************************************
    // * LOBBIES
    // ****************************************************************

    void createLobby(Session session, String cmd, ISFSObject params) {
        Integer numOfPlayers = params.getInt("numOfPlayers");
        if (numOfPlayers == null || numOfPlayers < 2) {
            server.fail(session, cmd, StandInServer.ERROR_INVALID_PARAMS, null, "numOfPlayers");
            return;
        }
        leaveLobby(session);
        ServerRoom lobby = newLobby(numOfPlayers);
        server.joinRoom(lobby, session);

        ISFSObject result = new SFSObject();
        result.putInt("room", lobby.id);
        result.putUtfString("password", lobby.password);
        server.succeed(session, cmd, result);
    }

    void joinLobby(Session session, String cmd, ISFSObject params) {
        ServerRoom lobby = server.rooms.get(params.getInt("room"));
        if (lobby == null || !lobby.isLobby() || !lobby.password.equals(params.getUtfString("password"))
                || lobby.users.contains(session) || lobby.isFull()) {
            server.fail(session, cmd, StandInServer.ERROR_INVALID_PARAMS, null, null);
            return;
        }
        leaveLobby(session);
        server.joinRoom(lobby, session);

        ISFSObject result = new SFSObject();
        result.putInt("room", lobby.id);
        server.succeed(session, cmd, result);
        startGameIfFull(lobby);
    }

    /**
     * Leaves the user's lobby (which also ends his automatching) and his game room.
     */
    void leave(Session session, String cmd) {
        for (ServerRoom room : new ArrayList<ServerRoom>(session.rooms)) {
            if (room.isLobby() || room.isGame()) {
                server.leaveRoom(room, session);
            }
        }
        server.succeed(session, cmd, new SFSObject());
    }

    /**
     * From a lobby: opens it to automatching. From no lobby: joins an open automatching lobby of
     * the same game protocol version with space, or a new one for two.
     */
    void startAutomatch(Session session, String cmd) {
        Integer gameProtocolVersion = session.loginParams.getInt("gameProtocolVersion");

        ServerRoom lobby = lobbyOf(session);
        if (lobby == null) {
            for (ServerRoom room : server.rooms.values()) {
                if (lobby == null && room.isLobby() && room.automatch && !room.isFull()
                        && Objects.equals(room.gameProtocolVersion, gameProtocolVersion)) {
                    lobby = room;
                }
            }
            if (lobby == null) {
                lobby = newLobby(2);
            }
            server.joinRoom(lobby, session);
        }
        lobby.automatch = true;
        lobby.gameProtocolVersion = gameProtocolVersion;
        server.succeed(session, cmd, new SFSObject());
        startGameIfFull(lobby);
    }

    private ServerRoom newLobby(int numOfPlayers) {
        ServerRoom lobby = server.createRoom("lobby-", numOfPlayers);
        lobby.variables.putUtfString("type", "lobby");
        lobby.password = String.format(Locale.US, "%06d", server.random.nextInt(1000000));
        return lobby;
    }

    private void leaveLobby(Session session) {
        ServerRoom lobby = lobbyOf(session);
        if (lobby != null) {
            server.leaveRoom(lobby, session);
        }
    }

    ServerRoom lobbyOf(Session session) {
        for (ServerRoom room : session.rooms) {
            if (room.isLobby()) {
                return room;
            }
        }
        return null;
    }

    // ****************************************************************
    // * GAME ROOMS
    // ****************************************************************

    /**
     * A full lobby becomes a game room: its users join the new room, then leave the lobby (which
     * goes away with the last of them).
     */
    private void startGameIfFull(ServerRoom lobby) {
        if (!lobby.isFull()) {
            return;
        }
        List<Session> players = new ArrayList<Session>(lobby.users);
        final ServerRoom game = server.createRoom("game-", players.size());
        game.variables.putUtfString("type", "game");
        game.variables.putInt("state", STATE_WAITING_FOR_PLAYERS_READY);
        game.variables.putInt("readyCounter", server.readyCountdownSeconds);
        for (Session player : players) {
            game.missedPings.put(player, 0);
            server.joinRoom(game, player);
        }
        for (Session player : players) {
            server.leaveRoom(lobby, player);
        }

        game.countdown = server.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                countDown(game);
            }
        }, 1000);
        game.pings = server.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                ping(game);
            }
        }, server.pingIntervalMs);
    }

    /**
     * Runs until the room is removed, all are ready or the counter reaches 0, which ends the pings
     * too.
     */
    private void countDown(ServerRoom game) {
        int counter = Math.max(0, game.variables.getInt("readyCounter") - 1);
        ISFSObject changes = new SFSObject();
        changes.putInt("readyCounter", counter);
        if (counter == 0) {
            changes.putInt("state", STATE_FINISHED);
            game.cancelTimers();
        }
        server.setRoomVariables(game, changes);
    }

    private void ping(ServerRoom game) {
        for (Session player : new ArrayList<Session>(game.users)) {
            int missed = game.missedPings.get(player);
            if (missed > server.maxMissedPings) {
                server.leaveRoom(game, player);
            } else {
                game.missedPings.put(player, missed + 1);
                server.push(player, "game.room.ping", new SFSObject(), game.id);
            }
        }
    }

    /**
     * The pong of a user (sent without a room): for his game room.
     */
    void pong(Session session) {
        ServerRoom game = gameOf(session);
        if (game != null) {
            game.missedPings.put(session, 0);
        }
    }

    /**
     * {room, msg, recs?} -> {msg, sender} to the recipients in the room, or to all its other users.
     */
    void sendMessage(Session session, ISFSObject params) {
        ServerRoom game = server.rooms.get(params.getInt("room"));
        if (game == null || !game.users.contains(session)) {
            return;
        }
        Collection<Integer> recipients = params.getIntArray("recs");
        ISFSObject message = new SFSObject();
        message.putSFSObject("msg", params.getSFSObject("msg"));
        message.putInt("sender", session.userId());
        for (Session user : game.users) {
            if (recipients != null ? recipients.contains(user.userId()) : user != session) {
                server.push(user, "game.room.msg", message, game.id);
            }
        }
    }

    void onUserLeft(ServerRoom room, Session session) {
        room.missedPings.remove(session);
        startIfAllReady(room);
    }

    /**
     * After a client set variables of the room or a user left: everyone ready?
     */
    void startIfAllReady(ServerRoom game) {
        if (!game.isGame() || game.variables.getInt("state") != STATE_WAITING_FOR_PLAYERS_READY) {
            return;
        }
        for (Session user : game.users) {
            if (!Boolean.TRUE.equals(game.variables.getBool("ready_" + user.userId()))) {
                return;
            }
        }
        game.countdown.cancel(false);
        ISFSObject changes = new SFSObject();
        changes.putInt("startingPlayer", game.users.get(server.random.nextInt(game.users.size())).userId());
        changes.putInt("state", STATE_PLAYING);
        server.setRoomVariables(game, changes);
    }

    private ServerRoom gameOf(Session session) {
        for (ServerRoom room : session.rooms) {
            if (room.isGame()) {
                return room;
            }
        }
        return null;
    }
}
