package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Changes the logged-in user's name. The server answers with the name it stored.
 */
class UserNameChangeRequest {

    interface OnUserNameChangeListener {
        void onUserNameChangeSuccess(String name);

        void onUserNameChangeFailed(Error error);
    }

    private static final String REQUEST_NAME = "user.changeName";

    private ExtensionRequest extensionRequest;

    UserNameChangeRequest(Smarty smarty) {
        extensionRequest = new ExtensionRequest(smarty, REQUEST_NAME);
        // The params may carry a facebook token.
        extensionRequest.setHideParamsInLogs(true);
    }

    /**
     * A null facebookToken is left out of the params.
     */
    void changeUserName(String newName, String facebookToken, final OnUserNameChangeListener listener) {
        ISFSObject params = new SFSObject();
        params.putUtfString("name", newName);
        if (facebookToken != null) {
            params.putUtfString("facebookToken", facebookToken);
        }

        extensionRequest.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseData) {
                listener.onUserNameChangeSuccess(responseData.getUtfString("name"));
            }

            @Override
            public void onRequestFailed(Error error) {
                listener.onUserNameChangeFailed(error);
            }
        });
    }
}
