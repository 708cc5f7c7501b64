// Stands in for the SmartFox client API's data object interface (com.smartfoxserver.v2.entities.data.ISFSObject).
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

/**
 * A map of typed values by key. The typed getters return null when the key is absent or holds a
 * null; a typed put of null stores a null.
 */
public interface ISFSObject {

    boolean containsKey(String key);

    boolean isNull(String key);

    SFSDataWrapper get(String key);

    void put(String key, SFSDataWrapper wrapper);

    void putNull(String key);

    boolean removeElement(String key);

    int size();

    Set<String> getKeys();

    String getDump();

    String getDump(boolean format);

    Boolean getBool(String key);

    void putBool(String key, Boolean value);

    void putByte(String key, Byte value);

    Short getShort(String key);

    void putShort(String key, Short value);

    Integer getInt(String key);

    void putInt(String key, Integer value);

    Long getLong(String key);

    void putLong(String key, Long value);

    String getUtfString(String key);

    void putUtfString(String key, String value);

    Collection<Integer> getIntArray(String key);

    void putIntArray(String key, Collection<Integer> value);

    ISFSObject getSFSObject(String key);

    void putSFSObject(String key, ISFSObject value);

    ISFSArray getSFSArray(String key);

    void putSFSArray(String key, ISFSArray value);

}
