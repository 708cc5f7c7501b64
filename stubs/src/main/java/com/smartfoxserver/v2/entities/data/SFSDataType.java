// Stands in for the SmartFox client API's data type ids (com.smartfoxserver.v2.entities.data.SFSDataType).
package com.smartfoxserver.v2.entities.data;

/**
 * Type of a value held in an SFSObject or SFSArray. The ids are the wire ids of the protocol.
 */
public enum SFSDataType {
    NULL(0),
    BOOL(1),
    BYTE(2),
    SHORT(3),
    INT(4),
    LONG(5),
    FLOAT(6),
    DOUBLE(7),
    UTF_STRING(8),
    BOOL_ARRAY(9),
    BYTE_ARRAY(10),
    SHORT_ARRAY(11),
    INT_ARRAY(12),
    LONG_ARRAY(13),
    FLOAT_ARRAY(14),
    DOUBLE_ARRAY(15),
    UTF_STRING_ARRAY(16),
    SFS_ARRAY(17),
    SFS_OBJECT(18);

    private final int typeID;

    SFSDataType(int typeID) {
        this.typeID = typeID;
    }

    public int getTypeID() {
        return typeID;
    }

    public static SFSDataType fromId(int id) {
        for (SFSDataType type : values()) {
            if (type.typeID == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown SFSDataType id: " + id);
    }

    /**
     * True for the typed arrays (ids 9..16), which are held as collections.
     */
    boolean isArray() {
        return typeID >= BOOL_ARRAY.typeID && typeID <= UTF_STRING_ARRAY.typeID;
    }
}
