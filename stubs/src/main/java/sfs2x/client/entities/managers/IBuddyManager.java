// Stands in for the SmartFox client API's buddy list manager (sfs2x.client.entities.managers.IBuddyManager).
package sfs2x.client.entities.managers;

import sfs2x.client.entities.variables.BuddyVariable;

/**
 * My own buddy state as the client keeps it (online state and buddy variables); filled by the
 * buddyListInit event.
 */
public interface IBuddyManager {

    boolean getMyOnlineState();

    BuddyVariable getMyVariable(String name);
}
