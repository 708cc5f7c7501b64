// Stands in for the SmartFox client API's login request (sfs2x.client.requests.LoginRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest implements IRequest {

    private final String userName;
    private final String password;
    private final String zoneName;
    private final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString("t", "login");
        message.putUtfString("userName", userName);
        // Stored as given; SmartFox sends a non-empty password hashed with the session token.
        message.putUtfString("password", password);
        message.putUtfString("zoneName", zoneName);
        message.putSFSObject("params", params);
        return message;
    }
}
