// Stands in for the SmartFox client API's buddy variable class (sfs2x.client.entities.variables.SFSBuddyVariable).
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

public class SFSBuddyVariable extends SFSUserVariable implements BuddyVariable {

    public SFSBuddyVariable(String name, Object value) {
        super(name, value);
    }

    public static SFSBuddyVariable fromSFSArray(ISFSArray sfsArray) {
        return new SFSBuddyVariable(sfsArray.getUtfString(0), sfsArray.get(1).getObject());
    }
}
