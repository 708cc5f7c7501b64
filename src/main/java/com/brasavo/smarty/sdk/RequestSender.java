package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests as extension requests. One ExtensionRequest is kept per request name, so requests
 * of one name go out one at a time, each after the previous one was answered.
 */
class RequestSender {

    private final Smarty smarty;
    private final Map<String, ExtensionRequest> extensionRequests;

    RequestSender(Smarty smarty) {
        this.smarty = smarty;
        this.extensionRequests = new HashMap<>();
    }

    /**
     * Call on the event loop thread: the first request of a name creates its ExtensionRequest,
     * which listens to SmartFox events from then on.
     */
    void send(Request request, ExtensionRequest.OnRequestListener listener) {
        ExtensionRequest extensionRequest = extensionRequests.get(request.getName());
        if (extensionRequest == null) {
            extensionRequest = new ExtensionRequest(smarty, request.getName());
            extensionRequests.put(request.getName(), extensionRequest);
        }

        extensionRequest.send(request.getParams(), listener);
    }

    /**
     * Sends a request that has no caller-side result: its failure goes to the ErrorHandler.
     */
    void send(Request request) {
        send(request, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseData) {
            }

            @Override
            public void onRequestFailed(Error error) {
                smarty.getErrorHandler().handleError(error);
            }
        });
    }
}
