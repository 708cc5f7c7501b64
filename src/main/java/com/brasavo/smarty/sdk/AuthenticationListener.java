package com.brasavo.smarty.sdk;

/**
 * Told about logins and logouts of the user, whoever started them (autologin or a request).
 */
public interface AuthenticationListener {
    void onLogin(Smarty smarty);

    void onLogout(Smarty smarty);

    void onLoginError(Smarty smarty, Error error);
}
