package com.brasavo.smarty.sdk;

/**
 * Receives the messages that the server's administrator sends to every user.
 */
public interface AdminMessageListener {
    void onAdminMessage(Smarty smarty, String message);
}
