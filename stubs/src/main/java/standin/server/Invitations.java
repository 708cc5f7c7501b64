// Part of the in-process game server stand-in: invitations to a lobby (game.invitation.*).
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * An invitation goes to each online invitee who has not blocked the inviter, and lives until it
 * is rejected or its timeout passes.
 */
final class Invitations {

    private final StandInServer server;
    /** The pending invitations by id, each with its expiry. */
    private final Map<Integer, ScheduledFuture<?>> pending = new HashMap<Integer, ScheduledFuture<?>>();
    private int nextId = 1;

    Invitations(StandInServer server) {
        this.server = server;
    }

    /**
     * {room, users} -> "game.invitation" {id, room, password, inviter, profile, timeout} to each
     * invitee; the room must be the inviter's lobby.
     */
    void send(Session session, String cmd, ISFSObject params) {
        ServerRoom lobby = server.rooms.get(params.getInt("room"));
        Collection<Integer> userIds = params.getIntArray("users");
        if (lobby == null || !lobby.isLobby() || !lobby.users.contains(session)) {
            server.fail(session, cmd, StandInServer.ERROR_INVALID_PARAMS, null, null);
            return;
        }
        Account inviter = session.account;
        int timeout = server.invitationTimeoutSeconds;
        for (Integer userId : userIds) {
            Session invitee = server.sessionOf(userId);
            if (invitee == null || invitee == session || Boolean.TRUE.equals(invitee.account.buddies.get(inviter.name))) {
                continue;
            }
            final int id = nextId++;
            ISFSObject invitation = new SFSObject();
            invitation.putInt("id", id);
            invitation.putInt("room", lobby.id);
            invitation.putUtfString("password", lobby.password);
            invitation.putUtfString("inviter", inviter.name);
            invitation.putSFSArray("profile", inviter.profile);
            invitation.putInt("timeout", timeout);
            server.push(invitee, "game.invitation", invitation, null);

            pending.put(id, server.schedule(new Runnable() {
                @Override
                public void run() {
                    pending.remove(id);
                }
            }, timeout * 1000L));
        }
        server.succeed(session, cmd, new SFSObject());
    }

    void reject(Session session, String cmd, ISFSObject params) {
        ScheduledFuture<?> expiry = pending.remove(params.getInt("id"));
        if (expiry != null) {
            expiry.cancel(false);
        }
        server.succeed(session, cmd, new SFSObject());
    }
}
