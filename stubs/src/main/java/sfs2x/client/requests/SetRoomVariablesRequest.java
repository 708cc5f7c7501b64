// Stands in for the SmartFox client API's request that sets room variables (sfs2x.client.requests.SetRoomVariablesRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.RoomVariable;

/**
 * Sets (or, with a null value, deletes) variables of a room I am in.
 */
public class SetRoomVariablesRequest implements IRequest {

    private final List<RoomVariable> roomVariables;
    private final Room room;

    public SetRoomVariablesRequest(List<RoomVariable> roomVariables, Room room) {
        this.roomVariables = roomVariables;
        this.room = room;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSArray vars = new SFSArray();
        for (RoomVariable variable : roomVariables) {
            vars.addSFSArray(variable.toSFSArray());
        }
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "setRoomVars");
        message.putInt("room", room.getId());
        message.putSFSArray("vars", vars);
        return message;
    }
}
