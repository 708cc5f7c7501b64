package com.brasavo.smarty.sdk;

/**
 * Told about the connection to the server. All three are called on the main thread.
 */
public interface ConnectionListener {
    void onConnection(Smarty smarty);

    /**
     * The connection could not be opened. With autoreconnect enabled a new attempt follows.
     */
    void onConnectionFailed(Smarty smarty);

    void onConnectionLost(Smarty smarty);
}
