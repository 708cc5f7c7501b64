package com.brasavo.smarty.sdk;

import java.io.Serializable;

/**
 * Settings of a lobby to be created. It travels as a Serializable intent extra between the
 * match-making activities, so it must not be Parcelable too.
 */
public class GameSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private int numOfPlayers;

    public GameSettings(int numOfPlayers) {
        this.numOfPlayers = numOfPlayers;
    }

    public int getNumOfPlayers() {
        return numOfPlayers;
    }
}
