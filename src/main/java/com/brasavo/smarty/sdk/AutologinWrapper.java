package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;

/**
 * Remembers the account that logs in automatically: its user name and password are kept in the
 * DataStore and follow every successful login, name change and password change. The password stays
 * "open" (readable) while it is still the one generated at registration.
 */
class AutologinWrapper {

    private static final String KEY_USER_NAME = "autologin.userName";
    private static final String KEY_PASSWORD = "autologin.password";
    /**
     * Present, with the value "true", only while the stored password is the generated one.
     */
    private static final String KEY_PASSWORD_OPEN = "autologin.passwordOpen";

    private DataStore dataStore;
    private LoginRequest loginRequest;
    private ChangePasswordRequest changePasswordRequest;
    private UserNameChangeRequest userNameChangeRequest;

    AutologinWrapper(DataStore dataStore, LoginRequest loginRequest, ChangePasswordRequest changePasswordRequest,
                     UserNameChangeRequest userNameChangeRequest) {
        this.dataStore = dataStore;
        this.loginRequest = loginRequest;
        this.changePasswordRequest = changePasswordRequest;
        this.userNameChangeRequest = userNameChangeRequest;
    }

    /**
     * Logs in with the stored account. Without one it registers a new account with the given
     * password, and stores it once the login succeeds.
     */
    void registerIfNeededAndLogin(final String password, UserAccountType accountType, final LoginRequest.OnLoginListener listener) {
        String storedUserName = dataStore.getString(KEY_USER_NAME);
        String storedPassword = dataStore.getString(KEY_PASSWORD);

        if (storedUserName != null && storedPassword != null) {
            loginRequest.login(storedUserName, storedPassword, null, listener);
        } else {
            loginRequest.register(password, accountType, new LoginRequest.OnLoginListener() {
                @Override
                public void onLoginSuccess(String login) {
                    dataStore.putString(KEY_USER_NAME, login);
                    dataStore.putString(KEY_PASSWORD, password);
                    dataStore.putString(KEY_PASSWORD_OPEN, "true");

                    listener.onLoginSuccess(login);
                }

                @Override
                public void onLoginFailed(Error error) {
                    listener.onLoginFailed(error);
                }
            });
        }
    }

    void login(String userName, final String password, String facebookToken, final LoginRequest.OnLoginListener listener) {
        loginRequest.login(userName, password, facebookToken, new LoginRequest.OnLoginListener() {
            @Override
            public void onLoginSuccess(String login) {
                // The user typed this password, so it is no longer the generated one.
                dataStore.putString(KEY_USER_NAME, login);
                dataStore.putString(KEY_PASSWORD, password);
                dataStore.remove(KEY_PASSWORD_OPEN);

                listener.onLoginSuccess(login);
            }

            @Override
            public void onLoginFailed(Error error) {
                listener.onLoginFailed(error);
            }
        });
    }

    void changeUserName(String newName, String facebookToken, final UserNameChangeRequest.OnUserNameChangeListener listener) {
        userNameChangeRequest.changeUserName(newName, facebookToken, new UserNameChangeRequest.OnUserNameChangeListener() {
            @Override
            public void onUserNameChangeSuccess(String name) {
                dataStore.putString(KEY_USER_NAME, name);

                listener.onUserNameChangeSuccess(name);
            }

            @Override
            public void onUserNameChangeFailed(Error error) {
                listener.onUserNameChangeFailed(error);
            }
        });
    }

    void changePassword(String oldPassword, final String newPassword, final ChangePasswordRequest.OnPasswordChangeListener listener) {
        changePasswordRequest.changePassword(oldPassword, newPassword, new ChangePasswordRequest.OnPasswordChangeListener() {
            @Override
            public void onPasswordChangeSuccess() {
                dataStore.putString(KEY_PASSWORD, newPassword);
                dataStore.remove(KEY_PASSWORD_OPEN);

                listener.onPasswordChangeSuccess();
            }

            @Override
            public void onPasswordChangeFailed(Error error) {
                listener.onPasswordChangeFailed(error);
            }
        });
    }

    boolean isPasswordOpen() {
        return dataStore.getString(KEY_PASSWORD_OPEN) != null;
    }

    /**
     * Returns null once the user has chosen a password.
     */
    String getPassword() {
        return isPasswordOpen() ? dataStore.getString(KEY_PASSWORD) : null;
    }
}
