// Stands in for the SmartFox client API's data array (com.smartfoxserver.v2.entities.data.SFSArray).
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

/**
 * ISFSArray on a list.
 */
public class SFSArray implements ISFSArray {

    private final List<SFSDataWrapper> dataHolder = new ArrayList<SFSDataWrapper>();

    /**
     * A copy that shares nothing mutable with the source (see SFSObject.deepCopy).
     */
    public static SFSArray deepCopy(ISFSArray source) {
        if (source == null) {
            return null;
        }
        SFSArray copy = new SFSArray();
        for (int i = 0; i < source.size(); i++) {
            copy.dataHolder.add(source.get(i).deepCopy());
        }
        return copy;
    }

    @Override
    public int size() {
        return dataHolder.size();
    }

    @Override
    public SFSDataWrapper get(int index) {
        return dataHolder.get(index);
    }

    @Override
    public void add(SFSDataWrapper wrapper) {
        dataHolder.add(wrapper);
    }

    @Override
    public String getDump() {
        return getDump(true);
    }

    @Override
    public String getDump(boolean format) {
        StringBuilder sb = new StringBuilder();
        dump(sb, format, 0);
        return sb.toString();
    }

    @Override
    public String toString() {
        return getDump(false);
    }

    @Override
    public void addBool(Boolean value) {
        addObj(SFSDataType.BOOL, value);
    }

    @Override
    public String getUtfString(int index) {
        return (String) value(index);
    }

    @Override
    public void addUtfString(String value) {
        addObj(SFSDataType.UTF_STRING, value);
    }

    @Override
    public ISFSObject getSFSObject(int index) {
        return (ISFSObject) value(index);
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        addObj(SFSDataType.SFS_OBJECT, value);
    }

    @Override
    public ISFSArray getSFSArray(int index) {
        return (ISFSArray) value(index);
    }

    @Override
    public void addSFSArray(ISFSArray value) {
        addObj(SFSDataType.SFS_ARRAY, value);
    }

    private Object value(int index) {
        return dataHolder.get(index).getObject();
    }

    private void addObj(SFSDataType type, Object value) {
        dataHolder.add(new SFSDataWrapper(value != null ? type : SFSDataType.NULL, value));
    }

    void dump(StringBuilder sb, boolean formatted, int depth) {
        sb.append('[');
        String separator = "";
        for (SFSDataWrapper wrapper : dataHolder) {
            sb.append(separator);
            separator = formatted ? "" : "; ";
            if (formatted) {
                SFSObject.newLine(sb, depth + 1);
            }
            sb.append('(').append(wrapper.getTypeId().name().toLowerCase()).append(") ");
            wrapper.dumpValue(sb, formatted, depth + 1);
        }
        if (formatted && !dataHolder.isEmpty()) {
            SFSObject.newLine(sb, depth);
        }
        sb.append(']');
    }
}
