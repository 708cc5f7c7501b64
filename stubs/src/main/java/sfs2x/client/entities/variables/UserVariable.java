// Stands in for the SmartFox client API's user variable (sfs2x.client.entities.variables.UserVariable).
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

/**
 * A named, typed value. A variable whose value is null deletes the variable of that name.
 */
public interface UserVariable {

    String getName();

    Object getValue();

    /**
     * @return the SFSDataType id of the value.
     */
    int getType();

    boolean isNull();

    Boolean getBoolValue();

    Integer getIntValue();

    String getStringValue();

    ISFSArray getSFSArrayValue();

    /**
     * The variable as the protocol carries it: [name, value] (room variables add their private
     * flag).
     */
    ISFSArray toSFSArray();
}
