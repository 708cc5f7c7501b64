package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

/**
 * A user variable: its name and its typed value, the same kind of element that Data holds.
 */
public class UserVariable {

    private String name;
    private SFSDataWrapper value;

    UserVariable(String name, SFSDataWrapper value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public SFSDataWrapper getValue() {
        return value;
    }
}
