package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.GoOnlineRequest;
import sfs2x.client.requests.buddylist.SetBuddyVariablesRequest;

/**
 * A buddy from the user's buddy list, or the user himself or herself ({@code BuddyManager.getMySelf()}).
 * A buddy shows its online state, whether the user blocked it, its {@code UserState} and its
 * profile; the last two come from the buddy variables "state" and "profile". BuddyManager hands
 * the SmartFox buddy events on to the buddy they concern.
 */
public class Buddy {

    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    /**
     * Holds the name of a UserState constant. Set by the buddy itself.
     */
    private static final String BUDDY_VARIABLE_STATE = "state";
    /**
     * Holds the buddy's profile in the SFS native format. Set by the server.
     */
    private static final String BUDDY_VARIABLE_PROFILE = "profile";


    // ****************************************************************
    // @ STATIC FIELDS
    // ****************************************************************

    private static final Logger logger = LoggerFactory.getLogger(Buddy.class);


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private Smarty smarty;
    /**
     * Null for the buddy that stands for me: SmartFox keeps my online state and my variables in
     * its buddy manager, not in a buddy.
     */
    private sfs2x.client.entities.Buddy sfsBuddy;
    /**
     * Built on first use and updated when the "profile" variable changes, so its update listeners
     * hear the changes. Not used for me (my own profile is the one of Smarty's user).
     */
    private UserProfile profile;

    private Listeners<BlockStateListener> blockStateListeners;
    private Listeners<OnlineStateListener> onlineStateListeners;
    private Listeners<DataUpdateListener> dataUpdateListeners;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    /**
     * @param sfsBuddy The SmartFox buddy, or {@code null} for the buddy that stands for me.
     */
    Buddy(Smarty smarty, sfs2x.client.entities.Buddy sfsBuddy) {
        this.smarty = smarty;
        this.sfsBuddy = sfsBuddy;

        blockStateListeners = new Listeners<>(this);
        onlineStateListeners = new Listeners<>(this);
        dataUpdateListeners = new Listeners<>(this);
    }


    // ****************************************************************
    // * BUDDY DATA
    // ****************************************************************

    public int getId() {
        return isItMe() ? smarty.getMySelf().getId() : sfsBuddy.getId();
    }

    public String getName() {
        return isItMe() ? smarty.getMySelf().getName() : sfsBuddy.getName();
    }

    public boolean isItMe() {
        return sfsBuddy == null;
    }

    public boolean isOnline() {
        return isItMe() ? smarty.getSmartFox().getBuddyManager().getMyOnlineState() : sfsBuddy.isOnline();
    }

    /**
     * Whether I blocked this buddy. I never block myself.
     */
    public boolean isBlocked() {
        return !isItMe() && sfsBuddy.isBlocked();
    }

    /**
     * Returns {@code null} while the buddy has set no state, or has set one this SDK doesn't know.
     */
    public UserState getState() {
        BuddyVariable stateVariable = getBuddyVariable(BUDDY_VARIABLE_STATE);
        if (stateVariable == null || stateVariable.isNull()) {
            return null;
        }

        try {
            return UserState.valueOf(stateVariable.getStringValue());
        } catch (IllegalArgumentException e) {
            logger.warn("Unknown buddy state. state: {}, buddy: {}", stateVariable.getStringValue(), getName());
            return null;
        }
    }

    /**
     * Returns {@code null} while the server has sent no profile of this buddy.
     */
    public UserProfile getProfile() {
        if (isItMe()) {
            return smarty.getMySelf().getProfile();
        }

        if (profile == null) {
            ISFSArray sfsProfile = getSfsProfile();
            if (sfsProfile != null) {
                // The owner is the buddy's User when I share a room with the buddy, else null:
                // a buddy's profile is only read, never set, so it needs no owner
                profile = new UserProfile(smarty.getUserManager().getUserById(getId()), sfsProfile, false, smarty);
            }
        }
        return profile;
    }

    public sfs2x.client.entities.Buddy getSfsBuddy() {
        return sfsBuddy;
    }

    private BuddyVariable getBuddyVariable(String name) {
        return isItMe() ? smarty.getSmartFox().getBuddyManager().getMyVariable(name) : sfsBuddy.getVariable(name);
    }

    private ISFSArray getSfsProfile() {
        BuddyVariable profileVariable = getBuddyVariable(BUDDY_VARIABLE_PROFILE);
        return (profileVariable != null && !profileVariable.isNull()) ? profileVariable.getSFSArrayValue() : null;
    }


    // ****************************************************************
    // * BUDDY CHANGES
    // ****************************************************************

    /**
     * Goes online or offline in the buddy lists of the others. Only for me; the result comes back
     * as an online state change.
     */
    public void setOnline(boolean online) {
        if (!isItMe()) {
            logger.error("Only my own online state can be set. buddy: {}", getName());
            return;
        }
        logger.debug("Set online. online: {}, smarty: {}", online, smarty);
        smarty.getSmartFox().send(new GoOnlineRequest(online));
    }

    /**
     * Shows the state to the others. Only for me; {@code null} removes the state.
     */
    public void setState(UserState state) {
        if (!isItMe()) {
            logger.error("Only my own state can be set. buddy: {}", getName());
            return;
        }
        logger.debug("Set state. state: {}, smarty: {}", state, smarty);
        // A variable with a null value deletes the variable
        BuddyVariable stateVariable = new SFSBuddyVariable(BUDDY_VARIABLE_STATE, state != null ? state.name() : null);
        smarty.getSmartFox().send(new SetBuddyVariablesRequest(Collections.singletonList(stateVariable)));
    }

    /**
     * Blocks or unblocks this buddy; the result comes back as a block state change.
     */
    public void setBlocked(boolean blocked) {
        if (isItMe()) {
            logger.error("I can't block myself. smarty: {}", smarty);
            return;
        }
        logger.debug("Set blocked. blocked: {}, buddy: {}", blocked, getName());
        smarty.getSmartFox().send(new BlockBuddyRequest(getName(), blocked));
    }


    // ****************************************************************
    // * SMARTFOX EVENTS (routed here by BuddyManager)
    // ****************************************************************

    void onSmartFoxBuddyBlock() {
        blockStateListeners.notifyListeners(new Listeners.Notifier<BlockStateListener>() {
            @Override
            public void notify(BlockStateListener listener) {
                listener.onBuddyBlockStateChanged(Buddy.this);
            }
        });
    }

    void onSmartFoxBuddyOnlineStateChange() {
        onlineStateListeners.notifyListeners(new Listeners.Notifier<OnlineStateListener>() {
            @Override
            public void notify(OnlineStateListener listener) {
                listener.onBuddyOnlineStateChanged(Buddy.this);
            }
        });
    }

    void onSmartFoxBuddyVariablesUpdate(List<String> changedVars) {
        // A profile already handed out follows the variable, so its own listeners hear it too
        if (profile != null && changedVars.contains(BUDDY_VARIABLE_PROFILE)) {
            profile.onProfileUpdate(getSfsProfile());
        }

        dataUpdateListeners.notifyListeners(new Listeners.Notifier<DataUpdateListener>() {
            @Override
            public void notify(DataUpdateListener listener) {
                listener.onBuddyDataUpdate(Buddy.this);
            }
        });
    }


    // ****************************************************************
    // * LISTENERS MANAGEMENT
    // ****************************************************************

    public void addBlockStateListener(BlockStateListener listener) {
        blockStateListeners.addListener(listener);
    }

    public void removeBlockStateListener(BlockStateListener listener) {
        blockStateListeners.removeListener(listener);
    }

    public boolean containsBlockStateListener(BlockStateListener listener) {
        return blockStateListeners.containsListener(listener);
    }

    public void addOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.addListener(listener);
    }

    public void removeOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.removeListener(listener);
    }

    public boolean containsOnlineStateListener(OnlineStateListener listener) {
        return onlineStateListeners.containsListener(listener);
    }

    public void addDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.addListener(listener);
    }

    public void removeDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.removeListener(listener);
    }

    public boolean containsDataUpdateListener(DataUpdateListener listener) {
        return dataUpdateListeners.containsListener(listener);
    }


    // ****************************************************************
    // * INTERFACES
    // ****************************************************************

    public interface BlockStateListener {
        void onBuddyBlockStateChanged(Buddy buddy);
    }

    public interface OnlineStateListener {
        void onBuddyOnlineStateChanged(Buddy buddy);
    }

    /**
     * Called when buddy variables (state, profile) change.
     */
    public interface DataUpdateListener {
        void onBuddyDataUpdate(Buddy buddy);
    }
}
