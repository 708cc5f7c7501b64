package com.brasavo.smarty.sdk;

/**
 * A room where players gather before a game. Once it is full, the server starts a GameRoom with
 * its users.
 */
public class LobbyRoom extends Room {
    LobbyRoom(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        super(smarty, sfsRoom);
    }
}
