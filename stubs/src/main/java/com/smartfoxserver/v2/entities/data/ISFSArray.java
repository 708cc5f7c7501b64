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

    void addNull();

    String getDump();

    String getDump(boolean format);

    Boolean getBool(int index);

    void addBool(Boolean value);

    Byte getByte(int index);

    void addByte(Byte value);

    Short getShort(int index);

    void addShort(Short value);

    Integer getInt(int index);

    void addInt(Integer value);

    Long getLong(int index);

    void addLong(Long value);

    Float getFloat(int index);

    void addFloat(Float value);

    Double getDouble(int index);

    void addDouble(Double value);

    String getUtfString(int index);

    void addUtfString(String value);

    Collection<Boolean> getBoolArray(int index);

    void addBoolArray(Collection<Boolean> value);

    Collection<Byte> getByteArray(int index);

    void addByteArray(Collection<Byte> value);

    Collection<Short> getShortArray(int index);

    void addShortArray(Collection<Short> value);

    Collection<Integer> getIntArray(int index);

    void addIntArray(Collection<Integer> value);

    Collection<Long> getLongArray(int index);

    void addLongArray(Collection<Long> value);

    Collection<Float> getFloatArray(int index);

    void addFloatArray(Collection<Float> value);

    Collection<Double> getDoubleArray(int index);

    void addDoubleArray(Collection<Double> value);

    Collection<String> getUtfStringArray(int index);

    void addUtfStringArray(Collection<String> value);

    ISFSObject getSFSObject(int index);

    void addSFSObject(ISFSObject value);

    ISFSArray getSFSArray(int index);

    void addSFSArray(ISFSArray value);

}
