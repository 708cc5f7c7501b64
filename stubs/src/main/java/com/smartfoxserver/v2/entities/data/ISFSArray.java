// Stands in for the SmartFox client API's data array interface (com.smartfoxserver.v2.entities.data.ISFSArray).
package com.smartfoxserver.v2.entities.data;

/**
 * A list of typed values. The typed getters return null for an element that holds a null.
 */
public interface ISFSArray {

    int size();

    SFSDataWrapper get(int index);

    void add(SFSDataWrapper wrapper);

    String getDump();

    String getDump(boolean format);

    void addBool(Boolean value);

    String getUtfString(int index);

    void addUtfString(String value);

    ISFSObject getSFSObject(int index);

    void addSFSObject(ISFSObject value);

    ISFSArray getSFSArray(int index);

    void addSFSArray(ISFSArray value);

}
