// Part of the in-process game server stand-in: the buddy lists.
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Buddy lists are kept per account across sessions. A buddy is online while he is logged in and
 * has not gone offline; his buddy variables are those he set plus his "profile". Changes go to
 * him (isItMe true) and to every logged-in user whose initialized list holds him.
 * buddyError codes: 1 list not initialized, 2 unknown user, 3 myself, 4 already a buddy, 5 not a buddy.
 */
final class Buddies {

    private final StandInServer server;

    Buddies(StandInServer server) {
        this.server = server;
    }

    void init(Session session) {
        Account me = session.account;
        session.buddyListInited = true;
        ISFSArray buddyObjects = new SFSArray();
        for (String name : me.buddies.keySet()) {
            buddyObjects.addSFSObject(buddyObject(me, server.accounts.get(name)));
        }
        ISFSObject message = StandInServer.message("buddyListInit");
        message.putSFSArray("buddies", buddyObjects);
        message.putSFSArray("myVars", variables(me));
        message.putBool("online", isOnline(me));
        session.send(message);
    }

    void add(Session session, String name) {
        Account me = session.account;
        Account buddy = server.accounts.get(name);
        if (!session.buddyListInited) {
            error(session, 1, "The buddy list is not initialized");
        } else if (buddy == null) {
            error(session, 2, "User " + name + " does not exist");
        } else if (buddy == me) {
            error(session, 3, "You can't add yourself as a buddy");
        } else if (me.buddies.containsKey(name)) {
            error(session, 4, name + " is already in the buddy list");
        } else {
            me.buddies.put(name, false);
            ISFSObject message = StandInServer.message("buddyAdd");
            message.putSFSObject("buddy", buddyObject(me, buddy));
            session.send(message);
        }
    }

    void remove(Session session, String name) {
        if (session.account.buddies.remove(name) == null) {
            error(session, 5, name + " is not in the buddy list");
        } else {
            ISFSObject message = StandInServer.message("buddyRemove");
            message.putUtfString("name", name);
            session.send(message);
        }
    }

    void block(Session session, String name, boolean blocked) {
        if (!session.account.buddies.containsKey(name)) {
            error(session, 5, name + " is not in the buddy list");
        } else {
            session.account.buddies.put(name, blocked);
            ISFSObject message = StandInServer.message("buddyBlock");
            message.putUtfString("name", name);
            message.putBool("blocked", blocked);
            session.send(message);
        }
    }

    void goOnline(Session session, boolean online) {
        session.account.buddyOnline = online;
        sendOnlineState(session.account, true);
    }

    void setVariables(Session session, ISFSArray variables) {
        StandInServer.store(session.account.buddyVariables, variables);
        sendVariables(session.account, variables);
    }

    /**
     * "buddyOnlineStateChange" to those who have the account in their list (and to him too).
     */
    void sendOnlineState(Account account, boolean toHim) {
        send(account, StandInServer.message("buddyOnlineStateChange"), toHim);
    }

    /**
     * "buddyVariablesUpdate" with the changed variables to him and to those who have him.
     */
    void sendVariables(Account account, ISFSArray variables) {
        ISFSObject message = StandInServer.message("buddyVariablesUpdate");
        message.putSFSArray("vars", variables);
        send(account, message, true);
    }

    private void send(Account account, ISFSObject message, boolean toHim) {
        if (toHim && account.session != null) {
            message.putBool("isItMe", true);
            message.putSFSObject("buddy", buddyObject(account, account));
            account.session.send(message);
        }
        message.putBool("isItMe", false);
        for (Session session : server.sessions) {
            Account holder = session.account;
            if (holder != null && holder != account && session.buddyListInited && holder.buddies.containsKey(account.name)) {
                message.putSFSObject("buddy", buddyObject(holder, account));
                session.send(message);
            }
        }
    }

    private void error(Session session, int errorCode, String errorMessage) {
        ISFSObject message = StandInServer.message("buddyError");
        message.putShort("errorCode", (short) errorCode);
        message.putUtfString("errorMessage", errorMessage);
        session.send(message);
    }

    /**
     * The buddy as the holder's list shows him: {id, name, blocked, online, vars}.
     */
    private ISFSObject buddyObject(Account holder, Account buddy) {
        ISFSObject buddyObj = new SFSObject();
        buddyObj.putInt("id", buddy.id);
        buddyObj.putUtfString("name", buddy.name);
        buddyObj.putBool("blocked", Boolean.TRUE.equals(holder.buddies.get(buddy.name)));
        buddyObj.putBool("online", isOnline(buddy));
        buddyObj.putSFSArray("vars", variables(buddy));
        return buddyObj;
    }

    private static ISFSArray variables(Account account) {
        ISFSArray variables = StandInServer.variables(account.buddyVariables);
        variables.addSFSArray(StandInServer.variable("profile", new SFSDataWrapper(SFSDataType.SFS_ARRAY, account.profile)));
        return variables;
    }

    private static boolean isOnline(Account account) {
        return account.session != null && account.buddyOnline;
    }
}
