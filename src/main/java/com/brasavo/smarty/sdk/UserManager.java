package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Keeps one User per SmartFox user id for the current session and passes user variable updates on
 * to them. Ids belong to a session, so the users are dropped on logout and on connection loss.
 */
class UserManager {

    private Smarty smarty;
    private Map<Integer, User> users;

    UserManager(Smarty smarty) {
        this.smarty = smarty;
        users = new HashMap<>();

        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }

    User getUser(sfs2x.client.entities.User sfsUser) {
        User user = users.get(sfsUser.getId());
        // SmartFox forgets a user who no longer shares a room with me and makes a new one when he
        // is back; only the new one is kept up to date.
        if (user == null || user.getSfsUser() != sfsUser) {
            user = new User(smarty, sfsUser);
            users.put(sfsUser.getId(), user);
        }
        return user;
    }

    User getUserById(int id) {
        return users.get(id);
    }

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void dispatch(BaseEvent event) throws SFSException {
                String type = event.getType();
                if (type.equals("userVariablesUpdate")) {
                    sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) event.getArguments().get("user");
                    // A user not asked for yet reads its variables when it is created.
                    User user = users.get(sfsUser.getId());
                    if (user != null) {
                        user.onSmartFoxUserVariablesUpdate((List<String>) event.getArguments().get("changedVars"));
                    }
                } else if (type.equals("logout") || type.equals("connectionLost")) {
                    users.clear();
                }
            }
        };
    }
}
