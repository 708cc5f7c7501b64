// Stands in for the SmartFox client API's logout request (sfs2x.client.requests.LogoutRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LogoutRequest implements IRequest {

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "logout");
        return message;
    }
}
