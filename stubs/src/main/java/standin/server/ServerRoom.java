// Part of the in-process game server stand-in: a room with its users and variables.
package standin.server;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * A room. Lobbies and game rooms are told apart by the room variable "type".
 */
final class ServerRoom {

    final int id;
    final String name;
    final int maxUsers;
    final List<Session> users = new ArrayList<Session>();
    /** Variable name -> value. */
    final SFSObject variables = new SFSObject();

    // Lobby: its password; open to automatching for the users of one game protocol version
    String password;
    boolean automatch;
    Integer gameProtocolVersion;

    // Game room: pings sent since each user's last pong, and the timers
    final Map<Session, Integer> missedPings = new HashMap<Session, Integer>();
    ScheduledFuture<?> countdown;
    ScheduledFuture<?> pings;

    ServerRoom(int id, String name, int maxUsers) {
        this.id = id;
        this.name = name;
        this.maxUsers = maxUsers;
    }

    boolean isLobby() {
        return "lobby".equals(variables.getUtfString("type"));
    }

    boolean isGame() {
        return "game".equals(variables.getUtfString("type"));
    }

    boolean isFull() {
        return users.size() >= maxUsers;
    }

    void cancelTimers() {
        if (countdown != null) {
            countdown.cancel(false);
        }
        if (pings != null) {
            pings.cancel(false);
        }
    }
}
