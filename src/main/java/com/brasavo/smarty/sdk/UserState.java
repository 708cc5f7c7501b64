package com.brasavo.smarty.sdk;

/**
 * State a user shows to his or her buddies. It travels as the buddy variable "state", holding the
 * constant's name, so renaming a constant changes what other clients read.
 */
public enum UserState {
    AVAILABLE,
    BUSY,
    PLAYING
}
