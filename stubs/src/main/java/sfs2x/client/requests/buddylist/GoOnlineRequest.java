// Stands in for the SmartFox client API's request that sets my buddy online state (sfs2x.client.requests.buddylist.GoOnlineRequest).
package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.requests.IRequest;

public class GoOnlineRequest implements IRequest {

    private final boolean online;

    public GoOnlineRequest(boolean online) {
        this.online = online;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "goOnline");
        message.putBool("online", online);
        return message;
    }
}
