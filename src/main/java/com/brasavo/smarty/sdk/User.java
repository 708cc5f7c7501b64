package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.requests.SetUserVariablesRequest;

/**
 * A SmartFox user. UserManager keeps one per user id, and two users are equal when their ids are.
 */
public class User {

    /**
     * The user variable that carries the user's profile array, so that users sharing a room can
     * read it.
     */
    static final String USER_VARIABLE_PROFILE = "profile";

    private static final Logger logger = LoggerFactory.getLogger(User.class);

    private Smarty smarty;
    private sfs2x.client.entities.User sfsUser;
    private UserProfile profile;

    User(Smarty smarty, sfs2x.client.entities.User sfsUser) {
        this.smarty = smarty;
        this.sfsUser = sfsUser;
    }

    public int getId() {
        return sfsUser.getId();
    }

    String getName() {
        return sfsUser.getName();
    }

    boolean isItMe() {
        return sfsUser.isItMe();
    }

    sfs2x.client.entities.User getSfsUser() {
        return sfsUser;
    }

    /**
     * My profile is the one Smarty set at login. Another user's profile is read from the user's
     * profile variable when first asked for, and follows that variable afterwards.
     */
    UserProfile getProfile() {
        if (profile == null) {
            profile = new UserProfile(this, getSfsProfile(), false, smarty);
        }
        return profile;
    }

    void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    UserVariable getUserVariable(String name) {
        sfs2x.client.entities.variables.UserVariable sfsUserVariable = sfsUser.getVariable(name);
        return (sfsUserVariable != null) ? toUserVariable(sfsUserVariable) : null;
    }

    List<UserVariable> getUserVariables() {
        List<UserVariable> userVariables = new ArrayList<>();
        for (sfs2x.client.entities.variables.UserVariable sfsUserVariable : sfsUser.getVariables()) {
            userVariables.add(toUserVariable(sfsUserVariable));
        }
        return userVariables;
    }

    /**
     * Only my own variables can be set; for anyone else nothing is sent.
     */
    void setUserVariables(Collection<UserVariable> userVariables) {
        if (!isItMe()) {
            logger.warn("Can't set variables of another user. user: {}", this);
            return;
        }

        List<sfs2x.client.entities.variables.UserVariable> sfsUserVariables = new ArrayList<>();
        for (UserVariable userVariable : userVariables) {
            sfsUserVariables.add(new SFSUserVariable(userVariable.getName(), userVariable.getValue().getObject()));
        }
        smarty.getSmartFox().send(new SetUserVariablesRequest(sfsUserVariables));
    }

    /**
     * My own profile variable is skipped: it only echoes what my rooms published from my profile,
     * and applying it would publish it again.
     */
    void onSmartFoxUserVariablesUpdate(List<String> changedVars) {
        if (profile != null && !isItMe() && changedVars.contains(USER_VARIABLE_PROFILE)) {
            profile.onProfileUpdate(getSfsProfile());
        }
    }

    private ISFSArray getSfsProfile() {
        sfs2x.client.entities.variables.UserVariable sfsUserVariable = sfsUser.getVariable(USER_VARIABLE_PROFILE);
        return (sfsUserVariable != null) ? sfsUserVariable.getSFSArrayValue() : null;
    }

    private UserVariable toUserVariable(sfs2x.client.entities.variables.UserVariable sfsUserVariable) {
        return new UserVariable(sfsUserVariable.getName(), new SFSDataWrapper(sfsUserVariable.getType(), sfsUserVariable.getValue()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User other = (User) o;
        return getId() == other.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
