package com.brasavo.smarty.game;

/**
 * The state of a game as seen by its players.
 */
public interface GameState {

    boolean hasPlayerQuit(int playerId);

    /**
     * A copy that can be changed without changing this state.
     */
    GameState copy();
}
