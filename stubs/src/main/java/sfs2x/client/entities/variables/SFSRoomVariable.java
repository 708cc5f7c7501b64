// Stands in for the SmartFox client API's room variable class (sfs2x.client.entities.variables.SFSRoomVariable).
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

/**
 * A room variable; a request carries it as [name, value, private].
 */
public class SFSRoomVariable extends SFSUserVariable implements RoomVariable {

    private boolean isPrivate;

    public SFSRoomVariable(String name, Object value) {
        super(name, value);
    }

    public static SFSRoomVariable fromSFSArray(ISFSArray sfsArray) {
        return new SFSRoomVariable(sfsArray.getUtfString(0), sfsArray.get(1).getObject());
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    @Override
    public ISFSArray toSFSArray() {
        ISFSArray sfsArray = super.toSFSArray();
        sfsArray.addBool(isPrivate);
        return sfsArray;
    }
}
