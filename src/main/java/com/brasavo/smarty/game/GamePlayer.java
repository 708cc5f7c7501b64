package com.brasavo.smarty.game;

/**
 * A player of a hosted game, local or remote. It gets each new state from the host and reports
 * its own state back through its listener.
 */
public interface GamePlayer {

    interface Listener {
        void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState);
    }

    int getId();

    void processGameState(GameState gameState);

    void setListener(Listener listener);
}
