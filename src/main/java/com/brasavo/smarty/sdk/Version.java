/*
 * Keeps the SDK's version name as a constant visible only within this package.
 */
package com.brasavo.smarty.sdk;

interface Version {
    String NAME = "1.4.7";
}
