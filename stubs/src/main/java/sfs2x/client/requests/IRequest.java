// Stands in for the SmartFox client API's request interface (sfs2x.client.requests.IRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * A request to the server. SmartFox.send takes its message when it is sent and hands a copy on.
 */
public interface IRequest {

    /**
     * The request as the protocol carries it: "t" names the kind, the other keys its content.
     */
    ISFSObject getMessage();
}
