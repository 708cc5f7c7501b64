package com.brasavo.smarty.sdk;

import java.util.List;

public interface GameCreateListener {
    /**
     * Called when the lobby created by this user is entered. games holds that LobbyRoom.
     */
    void onGameCreate(Object source, List games);
}
