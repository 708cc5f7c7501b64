/*
 * Checks the new password's length locally, then sends both passwords in one extension request and
 * maps that request's success or failure onto the caller's listener. A null or too-short new
 * password is reported through the listener at once and nothing is sent. The old password is not
 * checked here.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Changes the logged-in user's password. A new password shorter than the minimum fails without
 * being sent.
 */
class ChangePasswordRequest {

    interface OnPasswordChangeListener {
        void onPasswordChangeSuccess();

        void onPasswordChangeFailed(Error error);
    }

    private static final String REQUEST_NAME = "user.changePassword";
    private static final int MIN_PASSWORD_LENGTH = 4;

    private ExtensionRequest extensionRequest;

    ChangePasswordRequest(Smarty smarty) {
        extensionRequest = new ExtensionRequest(smarty, REQUEST_NAME);
        // Both passwords travel in the params.
        extensionRequest.setHideParamsInLogs(true);
    }

    void changePassword(String oldPassword, String newPassword, final OnPasswordChangeListener listener) {
        // Null counts as too short: with the minimum of 4, "abc" fails here while "abcd" is sent.
        if (newPassword == null || newPassword.length() < MIN_PASSWORD_LENGTH) {
            listener.onPasswordChangeFailed(Error.createValueTooShortError(MIN_PASSWORD_LENGTH, "newPassword"));
            return;
        }

        ISFSObject params = new SFSObject();
        params.putUtfString("oldPassword", oldPassword);
        params.putUtfString("newPassword", newPassword);

        extensionRequest.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseData) {
                // The response data is not read, so success carries nothing back to the caller.
                listener.onPasswordChangeSuccess();
            }

            @Override
            public void onRequestFailed(Error error) {
                listener.onPasswordChangeFailed(error);
            }
        });
    }
}
