package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Implemented on the Unity side; the SDK calls it to hand a callback back to the game.
 */
public interface DelegateCallbackOIO {
    void call(Object arg0, int arg1, Object arg2);
}
