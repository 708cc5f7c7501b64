package com.brasavo.smarty.sdk;

/**
 * Holds the one Smarty of the process, for the parts (such as dialogs) that have no other way to
 * reach it.
 */
public class SmartyProvider {

    private static SmartyProvider instance;

    private Smarty smarty;

    /**
     * The new provider becomes the instance.
     */
    SmartyProvider(Smarty smarty) {
        this.smarty = smarty;
        instance = this;
    }

    /**
     * Returns null until the provider has been created.
     */
    static SmartyProvider getInstance() {
        return instance;
    }

    Smarty getSmarty() {
        return smarty;
    }
}
