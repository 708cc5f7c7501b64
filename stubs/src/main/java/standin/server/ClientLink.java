// Part of the in-process game server stand-in: the client's end of a connection (the SmartFox client stand-in implements it).
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * What the server calls on a connected client. Both calls come from the server thread; the client
 * copies the message and handles it on its own thread.
 */
public interface ClientLink {

    /**
     * A server message: "t" names the event type, the other keys its content.
     */
    void receive(ISFSObject message);

    /**
     * The server dropped this connection.
     */
    void dropped();
}
