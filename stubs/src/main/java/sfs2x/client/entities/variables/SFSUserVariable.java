// Stands in for the SmartFox client API's user variable class (sfs2x.client.entities.variables.SFSUserVariable).
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

/**
 * A variable whose type follows from its value: Boolean, Integer, String, ISFSArray or null.
 */
public class SFSUserVariable implements UserVariable {

    private final String name;
    private final SFSDataWrapper value;

    public SFSUserVariable(String name, Object value) {
        this.name = name;
        this.value = new SFSDataWrapper(typeOf(value), value);
    }

    public static SFSUserVariable fromSFSArray(ISFSArray sfsArray) {
        return new SFSUserVariable(sfsArray.getUtfString(0), sfsArray.get(1).getObject());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return value.getObject();
    }

    @Override
    public int getType() {
        return value.getTypeId().getTypeID();
    }

    @Override
    public boolean isNull() {
        return value.getObject() == null;
    }

    @Override
    public Boolean getBoolValue() {
        return (Boolean) value.getObject();
    }

    @Override
    public Integer getIntValue() {
        return (Integer) value.getObject();
    }

    @Override
    public String getStringValue() {
        return (String) value.getObject();
    }

    @Override
    public ISFSArray getSFSArrayValue() {
        return (ISFSArray) value.getObject();
    }

    @Override
    public ISFSArray toSFSArray() {
        ISFSArray sfsArray = new SFSArray();
        sfsArray.addUtfString(name);
        sfsArray.add(value);
        return sfsArray;
    }

    @Override
    public String toString() {
        return "{" + getClass().getSimpleName() + " name: " + name + ", value: " + value + "}";
    }

    /**
     * Picks the wire type from the value's class; a Double or an ISFSObject value throws
     * IllegalArgumentException in this stub, unlike the SmartFox client class, which stores them
     * as DOUBLE and SFS_OBJECT variables.
     */
    private static SFSDataType typeOf(Object value) {
        if (value == null) {
            return SFSDataType.NULL;
        } else if (value instanceof Boolean) {
            return SFSDataType.BOOL;
        } else if (value instanceof Integer) {
            return SFSDataType.INT;
        } else if (value instanceof String) {
            return SFSDataType.UTF_STRING;
        } else if (value instanceof ISFSArray) {
            return SFSDataType.SFS_ARRAY;
        }
        throw new IllegalArgumentException("Unsupported variable value type: " + value.getClass());
    }
}
