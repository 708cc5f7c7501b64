/*
 * Runs a game once start() is called, exposes the current GameState and reports the end through
 * one OnFinishListener slot that can be set and read back.
 */
package com.brasavo.smarty.game;

/**
 * Runs a game for its players.
 */
public interface GameHost {

    interface OnFinishListener {
        void onFinish(GameHost gameHost);
    }

    GameState getGameState();

    void start();

    OnFinishListener getOnFinishListener();

    void setOnFinishListener(OnFinishListener listener);
}
