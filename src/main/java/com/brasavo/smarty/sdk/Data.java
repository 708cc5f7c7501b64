package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Set;

/**
 * Keyed values over a SmartFox object. Values are kept with their SmartFox type, so get and put
 * move a value together with its type, and element types are the SFSDataType ids (0 null, 1-8
 * plain values, 9-16 arrays of them, 17 DataArray, 18 Data).
 */
public class Data {

    private final ISFSObject sfsObject;

    public Data() {
        this(new SFSObject());
    }

    /**
     * Wraps the object, so changes show in both.
     */
    Data(ISFSObject sfsObject) {
        this.sfsObject = sfsObject;
    }

    /**
     * A copy of the top-level values; changing the copy leaves the source as it is.
     */
    static Data createFromData(Data data) {
        Data copy = new Data();
        for (String key : data.getKeys()) {
            copy.put(key, data.get(key));
        }
        return copy;
    }

    ISFSObject getSfsObject() {
        return sfsObject;
    }

    public boolean containsKey(String key) {
        return sfsObject.containsKey(key);
    }

    public Set<String> getKeys() {
        return sfsObject.getKeys();
    }

    public int size() {
        return sfsObject.size();
    }

    /**
     * -1 for an absent key.
     */
    public int getElementType(String key) {
        if (!sfsObject.containsKey(key)) {
            return -1;
        }
        return sfsObject.get(key).getTypeId().getTypeID();
    }

    public SFSDataWrapper get(String key) {
        return sfsObject.get(key);
    }

    public void put(String key, SFSDataWrapper value) {
        sfsObject.put(key, value);
    }

    public void removeElement(String key) {
        sfsObject.removeElement(key);
    }

    public Data getData(String key) {
        ISFSObject value = sfsObject.getSFSObject(key);
        return value != null ? new Data(value) : null;
    }

    /**
     * A null data is stored as a null element.
     */
    public void putData(String key, Data value) {
        if (value != null) {
            sfsObject.putSFSObject(key, value.getSfsObject());
        } else {
            sfsObject.putNull(key);
        }
    }

    public DataArray getDataArray(String key) {
        ISFSArray value = sfsObject.getSFSArray(key);
        return value != null ? new DataArray(value) : null;
    }

    /**
     * A null array is stored as a null element.
     */
    public void putDataArray(String key, DataArray value) {
        if (value != null) {
            sfsObject.putSFSArray(key, value.getSfsArray());
        } else {
            sfsObject.putNull(key);
        }
    }

    public void putByte(String key, byte value) {
        sfsObject.putByte(key, value);
    }

    Boolean getBool(String key) {
        return sfsObject.getBool(key);
    }

    void putBool(String key, Boolean value) {
        sfsObject.putBool(key, value);
    }

    Integer getInt(String key) {
        return sfsObject.getInt(key);
    }

    void putInt(String key, Integer value) {
        sfsObject.putInt(key, value);
    }

    String getString(String key) {
        return sfsObject.getUtfString(key);
    }

    void putString(String key, String value) {
        sfsObject.putUtfString(key, value);
    }

    String getDump(boolean formatted) {
        return sfsObject.getDump(formatted);
    }

    @Override
    public String toString() {
        return getDump(false);
    }
}
