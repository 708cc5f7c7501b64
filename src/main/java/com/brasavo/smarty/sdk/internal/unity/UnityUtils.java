package com.brasavo.smarty.sdk.internal.unity;

import com.unity3d.player.UnityPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages to the Unity side.
 */
public class UnityUtils {
    private static final Logger logger = LoggerFactory.getLogger(UnityUtils.class);

    /**
     * Calls the method of the named GameObject in the Unity scene with one string argument.
     */
    public static void sendMessage(String gameObject, String method, String message) {
        logger.debug("Send message to Unity. gameObject: {}, method: {}, message: {}", gameObject, method, message);
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
