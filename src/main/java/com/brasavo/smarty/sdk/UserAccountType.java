package com.brasavo.smarty.sdk;

/**
 * Kind of account created at registration. The server receives the constant's name.
 */
enum UserAccountType {
    GUEST
}
