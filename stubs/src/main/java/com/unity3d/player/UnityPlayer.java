// Stands in for Unity's player class (com.unity3d.player.UnityPlayer): the two members Unity plug-ins use.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host's current activity, and the messages sent to the game's objects: each is logged and
 * recorded as {gameObject, method, message}.
 */
public class UnityPlayer {

    private static final Logger logger = LoggerFactory.getLogger(UnityPlayer.class);

    public static Activity currentActivity;

    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        logger.info("UnitySendMessage. gameObject: {}, method: {}, message: {}", gameObject, method, message);
        messages.add(new String[]{gameObject, method, message});
    }
}
