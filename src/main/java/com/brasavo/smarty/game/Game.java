package com.brasavo.smarty.game;

import java.util.List;

/**
 * The rules of a game played in rounds, implemented by the game that uses GameLocalHost.
 */
public interface Game {

    GameState getGameState();

    boolean isFinished();

    void playerQuit(int playerId);

    /**
     * Gets one state per player, in the order of the host's players, null for a player who has
     * quit. The host reuses the list for the next round, so keep a copy if needed.
     */
    void processPlayersGameStates(List<GameState> gameStates);
}
