package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.requests.SetUserVariablesRequest;

/**
 * A SmartFox room I am in. RoomManager creates it when I join and passes the room's events to it.
 * While I am in it, it publishes my profile as my profile user variable, so the other users of the
 * room see my changes.
 */
public class Room {

    public interface UserListener {
        void onUserEnterRoom(Room room, User user);

        void onUserExitRoom(Room room, User user);
    }

    private static final Logger logger = LoggerFactory.getLogger(Room.class);

    Smarty smarty;

    private sfs2x.client.entities.Room sfsRoom;
    private Listeners<UserListener> userListeners;
    private UserProfile.UpdateListener userProfileUpdateListener;

    Room(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        this.smarty = smarty;
        this.sfsRoom = sfsRoom;
        userListeners = new Listeners<UserListener>(this);

        // Removed again when I leave the room (onSmartFoxUserExitRoom).
        userProfileUpdateListener = createUserProfileUpdateListener();
        // Reads my profile at once, so a Room can only be built while getMySelf() is non-null,
        // that is after login.
        smarty.getMySelf().getProfile().addUpdateListener(userProfileUpdateListener);
    }

    int getId() {
        return sfsRoom.getId();
    }

    String getName() {
        return sfsRoom.getName();
    }

    int getMaxUsers() {
        return sfsRoom.getMaxUsers();
    }

    /**
     * Builds a new list on each call, in the order SmartFox lists the users, mapping each one to
     * its SDK User through the user manager; an empty room gives an empty list.
     */
    public Collection<User> getJoinedUsers() {
        List<User> users = new ArrayList<>();
        for (sfs2x.client.entities.User sfsUser : sfsRoom.getUserList()) {
            users.add(smarty.getUserManager().getUser(sfsUser));
        }
        return users;
    }

    /**
     * Returns null when no user of this room has that id.
     */
    User getUserById(int id) {
        sfs2x.client.entities.User sfsUser = sfsRoom.getUserById(id);
        return (sfsUser != null) ? smarty.getUserManager().getUser(sfsUser) : null;
    }

    sfs2x.client.entities.Room getSfsRoom() {
        return sfsRoom;
    }

    /**
     * Keeps order and duplicates: two entries for the same user give its id twice, and an empty
     * input gives an empty list.
     */
    Collection<Integer> toSFSUsersIds(Collection<User> users) {
        List<Integer> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    boolean containsUserListener(UserListener listener) {
        return userListeners.containsListener(listener);
    }

    void addUserListener(UserListener listener) {
        userListeners.addListener(listener);
    }

    void removeUserListener(UserListener listener) {
        userListeners.removeListener(listener);
    }

    UserProfile.UpdateListener createUserProfileUpdateListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile profile) {
                logger.debug("Publish my profile. room: {}", getName());
                SFSUserVariable sfsUserVariable = new SFSUserVariable(User.USER_VARIABLE_PROFILE, profile.toSFSProfile());
                smarty.getSmartFox().send(new SetUserVariablesRequest(Collections.singletonList(sfsUserVariable)));
            }
        };
    }

    void onSmartFoxUserEnterRoom(sfs2x.client.entities.User sfsUser) {
        final Room room = this;
        // Looked up once, so every listener receives the same User object.
        final User user = smarty.getUserManager().getUser(sfsUser);
        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserEnterRoom(room, user);
            }
        });
    }

    void onSmartFoxUserExitRoom(sfs2x.client.entities.User sfsUser) {
        final Room room = this;
        final User user = smarty.getUserManager().getUser(sfsUser);
        if (user.isItMe()) {
            user.getProfile().removeUpdateListener(userProfileUpdateListener);
        }
        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserExitRoom(room, user);
            }
        });
    }

    /**
     * A plain room keeps nothing from its variables. GameRoom overrides this.
     */
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
    }

    /**
     * A plain room has no commands of its own. GameRoom overrides this.
     */
    void onSmartFoxExtensionRequest(String cmd, ISFSObject params) {
        logger.warn("Unhandled room command. cmd: {}, roomId: {}", cmd, getId());
    }
}
