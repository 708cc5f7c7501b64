// Stands in for the SmartFox client API's request that blocks or unblocks a buddy (sfs2x.client.requests.buddylist.BlockBuddyRequest).
package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.requests.IRequest;

public class BlockBuddyRequest implements IRequest {

    private final String buddyName;
    private final boolean blocked;

    public BlockBuddyRequest(String buddyName, boolean blocked) {
        this.buddyName = buddyName;
        this.blocked = blocked;
    }

    @Override
    public ISFSObject getMessage() {
        // Unlike SmartFox, which rejects an uninitialized list or unlisted buddy, nothing is
        // checked first.
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "blockBuddy");
        message.putUtfString("buddyName", buddyName);
        message.putBool("blocked", blocked);
        return message;
    }
}
