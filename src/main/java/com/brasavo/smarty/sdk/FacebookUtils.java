package com.brasavo.smarty.sdk;

/**
 * Facebook related constants.
 */
class FacebookUtils {
    /**
     * Version segment of the Graph API urls, e.g. the remote avatar url.
     */
    static final String API_VERSION = "v2.12";
}
