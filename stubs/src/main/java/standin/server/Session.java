// Part of the in-process game server stand-in: one client connection and the user logged in on it.
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's side of a connection. The client hands its requests in through request() and
 * close(); the rest is server state, touched on the server thread only.
 */
public class Session {

    final StandInServer server;
    final ClientLink link;

    /** The logged-in account; null before login and after logout. */
    Account account;
    /** The params of the login request (appKey, appId, ..., gameProtocolVersion). */
    ISFSObject loginParams;
    final SFSObject userVariables = new SFSObject();
    final List<ServerRoom> rooms = new ArrayList<ServerRoom>();
    boolean buddyListInited;
    boolean closed;

    Session(StandInServer server, ClientLink link) {
        this.server = server;
        this.link = link;
    }

    /**
     * A client request (already a copy): "t" names the kind, the other keys its content.
     */
    public void request(final ISFSObject message) {
        server.execute(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    server.onRequest(Session.this, message);
                }
            }
        });
    }

    /**
     * The client closed the connection.
     */
    public void close() {
        server.execute(new Runnable() {
            @Override
            public void run() {
                server.close(Session.this);
            }
        });
    }

    void send(ISFSObject message) {
        if (!closed) {
            link.receive(message);
        }
    }

    int userId() {
        return account.id;
    }
}
