// Stands in for the SmartFox client API's request that removes a buddy (sfs2x.client.requests.buddylist.RemoveBuddyRequest).
package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.requests.IRequest;

public class RemoveBuddyRequest implements IRequest {

    private final String buddyName;

    public RemoveBuddyRequest(String buddyName) {
        this.buddyName = buddyName;
    }

    @Override
    public ISFSObject getMessage() {
        // Unchecked; SmartFox rejects an uninitialized list or an unlisted name.
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "removeBuddy");
        message.putUtfString("buddyName", buddyName);
        return message;
    }
}
