package com.brasavo.smarty.sdk;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.RoomVariable;

class Utils {

    /**
     * Returns defaultValue when the room has no variable of that name.
     */
    static Integer getRoomVariableInteger(Room room, String name, Integer defaultValue) {
        RoomVariable roomVariable = room.getVariable(name);
        return (roomVariable != null) ? roomVariable.getIntValue() : defaultValue;
    }
}
