// Stands in for the SmartFox client API's request that sets my user variables (sfs2x.client.requests.SetUserVariablesRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Sets (or, with a null value, deletes) my user variables; the users sharing a room with me see them.
 */
public class SetUserVariablesRequest implements IRequest {

    private final List<UserVariable> userVariables;

    public SetUserVariablesRequest(List<UserVariable> userVariables) {
        this.userVariables = userVariables;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSArray vars = new SFSArray();
        for (UserVariable variable : userVariables) {
            vars.addSFSArray(variable.toSFSArray());
        }
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "setUserVars");
        message.putSFSArray("vars", vars);
        return message;
    }
}
