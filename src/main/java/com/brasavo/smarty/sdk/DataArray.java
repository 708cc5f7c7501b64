package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

/**
 * Indexed values over a SmartFox array, kept with their SmartFox type like those of Data.
 */
public class DataArray {

    private final ISFSArray sfsArray;

    public DataArray() {
        this(new SFSArray());
    }

    /**
     * Wraps the array, so changes show in both.
     */
    DataArray(ISFSArray sfsArray) {
        this.sfsArray = sfsArray;
    }

    ISFSArray getSfsArray() {
        return sfsArray;
    }

    public int size() {
        return sfsArray.size();
    }

    public SFSDataWrapper get(int index) {
        return sfsArray.get(index);
    }

    public void add(SFSDataWrapper value) {
        sfsArray.add(value);
    }

    void addData(Data data) {
        sfsArray.addSFSObject(data.getSfsObject());
    }

    @Override
    public String toString() {
        return sfsArray.getDump();
    }
}
