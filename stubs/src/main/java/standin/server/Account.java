// Part of the in-process game server stand-in: a registered user's stored data.
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user account: its id is the user id in every session and the buddy id.
 */
final class Account {

    final int id;
    String name;
    String password;
    /** The profile: {name, value, access} objects, all eight variables. */
    ISFSArray profile;
    /** Buddy list: name -> blocked. */
    final Map<String, Boolean> buddies = new LinkedHashMap<String, Boolean>();
    /** The buddy variables the user set (the server adds "profile" when it sends them). */
    final SFSObject buddyVariables = new SFSObject();
    boolean buddyOnline;
    /** The session the account is logged in on; null while offline. */
    Session session;

    Account(int id, String name, String password, ISFSArray profile) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.profile = profile;
    }
}
