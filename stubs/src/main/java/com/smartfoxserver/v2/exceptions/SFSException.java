// Stands in for the SmartFox client API's checked exception (com.smartfoxserver.v2.exceptions.SFSException).
package com.smartfoxserver.v2.exceptions;

/**
 * Checked exception of the SmartFox API; event listeners declare it.
 */
public class SFSException extends Exception {
}
