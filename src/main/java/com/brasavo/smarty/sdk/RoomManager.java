package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.variables.RoomVariable;

/**
 * Creates a Room for each room I join, of the kind its "type" variable names, and passes the
 * room's SmartFox events on to it until I leave it.
 */
class RoomManager {

    private static final String ROOM_VARIABLE_TYPE = "type";
    private static final String ROOM_TYPE_LOBBY = "lobby";
    private static final String ROOM_TYPE_GAME = "game";

    private static final Logger logger = LoggerFactory.getLogger(RoomManager.class);

    private Smarty smarty;
    /**
     * One entry per SmartFox room id; joining a room whose id is already present replaces the old
     * Room.
     */
    private Map<Integer, Room> rooms;

    RoomManager(Smarty smarty) {
        this.smarty = smarty;
        rooms = new HashMap<>();

        // Every event the dispatcher hands on reaches the one listener built below.
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }

    /**
     * Returns null for a room I am not in.
     */
    Room getRoomById(int id) {
        return rooms.get(id);
    }

    private Room createRoom(sfs2x.client.entities.Room sfsRoom) {
        RoomVariable typeVariable = sfsRoom.getVariable(ROOM_VARIABLE_TYPE);
        // A missing variable leaves type null, and the equals checks below are exact: "lobby"
        // gives LobbyRoom, while "Lobby" or null gives a plain Room.
        String type = (typeVariable != null) ? typeVariable.getStringValue() : null;

        if (ROOM_TYPE_LOBBY.equals(type)) {
            return new LobbyRoom(smarty, sfsRoom);
        } else if (ROOM_TYPE_GAME.equals(type)) {
            return new GameRoom(smarty, sfsRoom);
        } else {
            return new Room(smarty, sfsRoom);
        }
    }

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                String type = event.getType();
                Map<String, Object> arguments = event.getArguments();

                if (type.equals("roomJoin")) {
                    sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) arguments.get("room");
                    Room room = createRoom(sfsRoom);
                    logger.debug("Room joined. room: {}, type: {}", room.getName(), room.getClass().getSimpleName());
                    // Stored only after the Room is built; later events for this id reach it
                    // through this map.
                    rooms.put(room.getId(), room);
                } else if (type.equals("roomVariablesUpdate")) {
                    Room room = getRoom(arguments);
                    if (room != null) {
                        room.onSmartFoxRoomVariablesUpdate(event);
                    }
                } else if (type.equals("userEnterRoom")) {
                    Room room = getRoom(arguments);
                    if (room != null) {
                        room.onSmartFoxUserEnterRoom((sfs2x.client.entities.User) arguments.get("user"));
                    }
                } else if (type.equals("userExitRoom")) {
                    sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) arguments.get("user");
                    Room room = getRoom(arguments);
                    if (room != null) {
                        room.onSmartFoxUserExitRoom(sfsUser);
                        if (sfsUser.isItMe()) {
                            // Removed after the room has notified its listeners, and only for my
                            // own exit; another user's exit keeps the room.
                            rooms.remove(room.getId());
                        }
                    }
                } else if (type.equals("extensionResponse")) {
                    // Only responses the server sent for a room go to that room.
                    Integer sourceRoom = (Integer) arguments.get("sourceRoom");
                    // A response without sourceRoom, or for a room not in the map, goes to no room
                    // here.
                    Room room = (sourceRoom != null) ? rooms.get(sourceRoom) : null;
                    if (room != null) {
                        room.onSmartFoxExtensionRequest((String) arguments.get("cmd"), (ISFSObject) arguments.get("params"));
                    }
                } else if (type.equals("logout") || type.equals("connectionLost")) {
                    // No exit events follow a logout or a lost connection, yet the rooms are gone.
                    rooms.clear();
                }
            }
        };
    }

    private Room getRoom(Map<String, Object> arguments) {
        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) arguments.get("room");
        return rooms.get(sfsRoom.getId());
    }
}
