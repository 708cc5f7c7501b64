package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Implemented on the Unity side; the SDK calls it to hand a callback back to the game.
 */
public interface DelegateCallback {
    void call();
}
