// Stands in for the SmartFox client API's typed value (com.smartfoxserver.v2.entities.data.SFSDataWrapper).
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A value together with its type, as held in SFSObject and SFSArray.
 */
public class SFSDataWrapper {

    private final SFSDataType typeId;
    private final Object object;

    public SFSDataWrapper(int typeId, Object object) {
        this(SFSDataType.fromId(typeId), object);
    }

    public SFSDataWrapper(SFSDataType typeId, Object object) {
        this.typeId = typeId;
        this.object = object;
    }

    public SFSDataType getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }

    /**
     * A copy that shares nothing mutable with this one, as if the value had been serialized.
     */
    SFSDataWrapper deepCopy() {
        if (object == null) {
            return this;
        } else if (typeId == SFSDataType.SFS_OBJECT) {
            return new SFSDataWrapper(typeId, SFSObject.deepCopy((ISFSObject) object));
        } else if (typeId == SFSDataType.SFS_ARRAY) {
            return new SFSDataWrapper(typeId, SFSArray.deepCopy((ISFSArray) object));
        } else if (typeId.isArray()) {
            return new SFSDataWrapper(typeId, new ArrayList<Object>((Collection<?>) object));
        } else {
            // The scalar types are immutable
            return this;
        }
    }

    /**
     * Appends the value for a dump: nested objects and arrays one level deeper.
     */
    void dumpValue(StringBuilder sb, boolean formatted, int depth) {
        if (object instanceof SFSObject) {
            ((SFSObject) object).dump(sb, formatted, depth);
        } else if (object instanceof SFSArray) {
            ((SFSArray) object).dump(sb, formatted, depth);
        } else {
            sb.append(object);
        }
    }

    @Override
    public String toString() {
        return "(" + typeId.name().toLowerCase() + ") " + object;
    }
}
