/*
 * Holds a request's name and parameters; RequestSender picks its per-name sender by getName and
 * sends getParams.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * A named extension request and its parameters.
 */
class Request {

    private final String name;
    private final ISFSObject params;

    Request(String name, ISFSObject params) {
        this.name = name;
        this.params = params;
    }

    String getName() {
        return name;
    }

    ISFSObject getParams() {
        return params;
    }
}
