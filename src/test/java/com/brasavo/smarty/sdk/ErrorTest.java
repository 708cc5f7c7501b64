/*
 * Covers Error's two construction paths. Built from a received SFSObject, it is valid only when
 * "id" is a UTF string and "params" is an SFSObject; otherwise isValid is false and the id becomes
 * INTERNAL_ERROR. createAuthenticationError maps the short codes 0 to 3 to four authentication
 * error ids.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;

public class ErrorTest {

    @Test
    public void validityNeedsAStringIdAndObjectParams() {
        ISFSObject received = new SFSObject();
        received.putUtfString("id", Error.LEADERBOARD_UNKNOWN);
        received.putSFSObject("params", new SFSObject());
        assertTrue(new Error(received).isValid());
        assertEquals(Error.LEADERBOARD_UNKNOWN, new Error(received).getId());

        // The same object is reused: params is replaced by an int, then removed, and each step
        // must leave the error invalid.
        received.putInt("params", 1);
        assertInvalid(received);
        received.removeElement("params");
        assertInvalid(received);

        // Params are restored before the id is made an int, so only the id's type causes this
        // failure.
        received.putSFSObject("params", new SFSObject());
        received.putInt("id", 5);
        assertInvalid(received);

        assertInvalid(null);
        // The three-argument constructor with null params still counts as valid, unlike a received
        // object without params.
        assertTrue(new Error(Error.SERVER_ERROR, null, null).isValid());
    }

    @Test
    public void authenticationCodesMapToIds() {
        assertEquals(Error.AUTHENTICATION_ERROR_API_VERSION_OBSOLETE, Error.createAuthenticationError((short) 0).getId());
        assertEquals(Error.AUTHENTICATION_ERROR, Error.createAuthenticationError((short) 1).getId());
        assertEquals(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED, Error.createAuthenticationError((short) 2).getId());
        assertEquals(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, Error.createAuthenticationError((short) 3).getId());
    }

    /**
     * Checks both parts of the fallback: the error is invalid and its id is INTERNAL_ERROR.
     */
    private static void assertInvalid(ISFSObject received) {
        Error error = new Error(received);
        assertFalse(error.isValid());
        assertEquals(Error.INTERNAL_ERROR, error.getId());
    }
}
