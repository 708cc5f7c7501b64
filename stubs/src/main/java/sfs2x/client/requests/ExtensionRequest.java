// Stands in for the SmartFox client API's extension request (sfs2x.client.requests.ExtensionRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

/**
 * A command for the server extension. The room and useUDP have no effect here: the SDK's room
 * commands name their room in the params.
 */
public class ExtensionRequest implements IRequest {

    private final String cmd;
    private final ISFSObject params;

    public ExtensionRequest(String cmd, ISFSObject params) {
        this.cmd = cmd;
        this.params = params;
    }

    public ExtensionRequest(String cmd, ISFSObject params, Room room, boolean useUDP) {
        this(cmd, params);
    }

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "ext");
        message.putUtfString("cmd", cmd);
        message.putSFSObject("params", params);
        return message;
    }

    @Override
    public String toString() {
        return "{ExtensionRequest cmd: " + cmd + "}";
    }
}
