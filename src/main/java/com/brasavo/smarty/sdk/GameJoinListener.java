/*
 * Callback that receives the source, id and name of a joined game.
 */
package com.brasavo.smarty.sdk;

public interface GameJoinListener {
    void onGameJoin(Object source, int gameId, String gameName);
}
