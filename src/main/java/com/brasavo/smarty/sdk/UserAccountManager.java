/*
 * Gives the package one object for account actions: login, registration, user name changes and
 * password changes go to an AutologinWrapper, and logout goes to a LogoutRequest. Each method
 * forwards its arguments and listener unchanged.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;

class UserAccountManager {
  private AutologinWrapper autologinWrapper;
  private LogoutRequest logoutRequest;

  /**
   * All four requests are built on the same Smarty instance; only the AutologinWrapper receives
   * the DataStore.
   */
  public UserAccountManager(Smarty smarty, DataStore dataStore){
    this.autologinWrapper = new AutologinWrapper(dataStore, new LoginRequest(smarty),
            new ChangePasswordRequest(smarty), new UserNameChangeRequest(smarty));
    this.logoutRequest = new LogoutRequest(smarty);

  }

  public void registerIfNeededAndLogin(String password, UserAccountType accountType, LoginRequest.OnLoginListener listener) {
    autologinWrapper.registerIfNeededAndLogin(password, accountType, listener);
  }

  public void login(String userName, String password, String facebookToken, LoginRequest.OnLoginListener listener) {
    autologinWrapper.login(userName, password, facebookToken, listener);
  }

  public void changeUserName(String newName, String facebookToken, UserNameChangeRequest.OnUserNameChangeListener listener) {
    autologinWrapper.changeUserName(newName, facebookToken, listener);
  }

  public void changePassword(String oldPassword, String newPassword, ChangePasswordRequest.OnPasswordChangeListener listener) {
    autologinWrapper.changePassword(oldPassword, newPassword, listener);
  }

  public void logout(LogoutRequest.OnLogoutListener listener) {
    logoutRequest.logout(listener);
  }

  /**
   * Both this query and getPassword read state held by autologinWrapper, not by this class.
   */
  public boolean isPasswordOpen() {
    return autologinWrapper.isPasswordOpen();
  }

  public String getPassword() {
    return autologinWrapper.getPassword();
  }
}
