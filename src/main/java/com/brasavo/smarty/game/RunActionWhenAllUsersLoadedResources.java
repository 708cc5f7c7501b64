/*
 * Delays a Runnable until every user who had joined the room when run was first called has loaded
 * resources. init registers this object as a room listener and deinit unregisters it. Loads are
 * only reported between those two calls.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.User;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RunActionWhenAllUsersLoadedResources implements GameRoom.UserResourcesLoadedListener {
    private static final Logger logger = LoggerFactory.getLogger(RunActionWhenAllUsersLoadedResources.class);

    private GameRoom gameRoom;
    private List<Integer> pendingUsersIds;
    private Runnable pendingAction;
    private Object owner;

    RunActionWhenAllUsersLoadedResources(GameRoom gameRoom, Object owner) {
        this.gameRoom = gameRoom;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return String.format("{%s owner: %s}", getClass().getName(), owner);
    }

    public void init() {
        logger.debug("Init.");
        gameRoom.addUserResourcesLoadedListener(this);
    }

    public void deinit() {
        logger.debug("Deinit.");
        gameRoom.removeUserResourcesLoadedListener(this);
    }

    public void run(Runnable r) {
        // The pending list is built only on the first run and then reused. Users who join later
        // are never added.
        if (pendingUsersIds == null) {
            pendingUsersIds = new ArrayList<>();
            for (User user : gameRoom.getJoinedUsers()) {
                if (!gameRoom.isUserResourcesLoaded(user)) {
                    pendingUsersIds.add(user.getId());
                }
            }
        }

        if (pendingUsersIds.isEmpty()) {
            r.run();
        } else {
            logger.debug("Wait until everyone load resources. this: {}, gameRoom: {}", this, gameRoom);
            // A second run while still waiting replaces the earlier action, and the earlier one
            // never runs.
            pendingAction = r;
        }
    }

    @Override
    public void onUserResourcesLoaded(GameRoom gameRoom, User user) {
        logger.debug("User loaded resources. this: {}, gameRoom: {}, user: {}", this, gameRoom, user);
        if (pendingAction != null) {
            // The cast selects List.remove(Object), so the id is removed by value and not used as
            // an index.
            pendingUsersIds.remove((Integer) user.getId());

            if (pendingUsersIds.isEmpty()) {
                logger.debug("All users loaded resources. this: {}, gameRoom: {}", this, gameRoom);
                pendingAction.run();
                // The action is cleared after it runs, so later load notifications do not run it
                // again.
                pendingAction = null;
            }
        }
    }
}
