// Stands in for the SmartFox client API's buddy list manager (sfs2x.client.entities.managers.IBuddyManager).
package sfs2x.client.entities.managers;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.variables.BuddyVariable;

/**
 * The client's copy of my buddy list; filled by the buddyListInit event.
 */
public interface IBuddyManager {

    Buddy getBuddyById(int id);

    Buddy getBuddyByName(String name);

    boolean getMyOnlineState();

    BuddyVariable getMyVariable(String name);
}
