// Stands in for the SmartFox client API's data array interface (com.smartfoxserver.v2.entities.data.ISFSArray).
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

/**
 * A list of typed values. The typed getters return null for an element that holds a null.
 */
public interface ISFSArray {

    int size();

    SFSDataWrapper get(int index);

    void add(SFSDataWrapper wrapper);

    String getDump();

    String getDump(boolean format);

    Boolean getBool(int index);

    void addBool(Boolean value);

    Short getShort(int index);

    Integer getInt(int index);

    Long getLong(int index);

    String getUtfString(int index);

    void addUtfString(String value);

    Collection<Integer> getIntArray(int index);

    ISFSObject getSFSObject(int index);

    void addSFSObject(ISFSObject value);

    ISFSArray getSFSArray(int index);

    void addSFSArray(ISFSArray value);

}
