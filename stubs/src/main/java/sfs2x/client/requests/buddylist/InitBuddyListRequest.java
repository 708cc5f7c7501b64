// Stands in for the SmartFox client API's request that loads my buddy list (sfs2x.client.requests.buddylist.InitBuddyListRequest).
package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.requests.IRequest;

public class InitBuddyListRequest implements IRequest {

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "initBuddyList");
        return message;
    }
}
