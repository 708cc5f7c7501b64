// Stands in for the SmartFox client API's extension request (sfs2x.client.requests.ExtensionRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

/**
 * A command for the server extension, optionally for a room (useUDP has no effect here).
 */
public class ExtensionRequest implements IRequest {

    private final String cmd;
    private final ISFSObject params;
    private final Room room;

    public ExtensionRequest(String cmd, ISFSObject params) {
        this(cmd, params, null, false);
    }

    public ExtensionRequest(String cmd, ISFSObject params, Room room, boolean useUDP) {
        this.cmd = cmd;
        this.params = params;
        this.room = room;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "ext");
        message.putUtfString("cmd", cmd);
        message.putSFSObject("params", params != null ? params : new SFSObject());
        if (room != null) {
            message.putInt("room", room.getId());
        }
        return message;
    }

    @Override
    public String toString() {
        return "{ExtensionRequest cmd: " + cmd + "}";
    }
}
