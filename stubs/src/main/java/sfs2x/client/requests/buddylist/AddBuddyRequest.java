// Stands in for the SmartFox client API's request that adds a buddy (sfs2x.client.requests.buddylist.AddBuddyRequest).
package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.requests.IRequest;

public class AddBuddyRequest implements IRequest {

    private final String buddyName;

    public AddBuddyRequest(String buddyName) {
        this.buddyName = buddyName;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "addBuddy");
        message.putUtfString("buddyName", buddyName);
        return message;
    }
}
