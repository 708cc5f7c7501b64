// Stands in for the SmartFox client API's request that sets my buddy variables (sfs2x.client.requests.buddylist.SetBuddyVariablesRequest).
package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;

import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.requests.IRequest;

/**
 * Sets (or, with a null value, deletes) my buddy variables; the users who have me in their buddy
 * list see them.
 */
public class SetBuddyVariablesRequest implements IRequest {

    private final List<BuddyVariable> buddyVariables;

    public SetBuddyVariablesRequest(List<BuddyVariable> buddyVariables) {
        this.buddyVariables = buddyVariables;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSArray vars = new SFSArray();
        for (BuddyVariable variable : buddyVariables) {
            vars.addSFSArray(variable.toSFSArray());
        }
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "setBuddyVars");
        message.putSFSArray("vars", vars);
        return message;
    }
}
