// Stands in for the SmartFox client API's data object (com.smartfoxserver.v2.entities.data.SFSObject).
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ISFSObject on an insertion-ordered map. Typed arrays are held as lists (a put copies the
 * collection).
 */
public class SFSObject implements ISFSObject {

    /**
     * Entries and dumps keep insertion order here, while SmartFox's SFSObject holds them in a
     * ConcurrentHashMap, whose iteration order is not defined.
     */
    private final Map<String, SFSDataWrapper> dataHolder = new LinkedHashMap<String, SFSDataWrapper>();

    /**
     * A copy that shares nothing mutable with the source, as if it had been serialized and read
     * back. Used wherever data crosses between the client and the server stand-in.
     */
    public static SFSObject deepCopy(ISFSObject source) {
        if (source == null) {
            return null;
        }
        SFSObject copy = new SFSObject();
        for (String key : source.getKeys()) {
            copy.dataHolder.put(key, source.get(key).deepCopy());
        }
        return copy;
    }

    @Override
    public boolean containsKey(String key) {
        return dataHolder.containsKey(key);
    }

    /**
     * True when the key holds a null; false when it is absent.
     */
    @Override
    public boolean isNull(String key) {
        SFSDataWrapper wrapper = dataHolder.get(key);
        return wrapper != null && wrapper.getObject() == null;
    }

    @Override
    public SFSDataWrapper get(String key) {
        return dataHolder.get(key);
    }

    @Override
    public void put(String key, SFSDataWrapper wrapper) {
        dataHolder.put(key, wrapper);
    }

    @Override
    public void putNull(String key) {
        dataHolder.put(key, new SFSDataWrapper(SFSDataType.NULL, null));
    }

    @Override
    public boolean removeElement(String key) {
        return dataHolder.remove(key) != null;
    }

    @Override
    public int size() {
        return dataHolder.size();
    }

    @Override
    public Set<String> getKeys() {
        return new LinkedHashSet<String>(dataHolder.keySet());
    }

    @Override
    public String getDump() {
        return getDump(true);
    }

    /**
     * One "(type) key: value" per entry; formatted puts each entry on its own indented line.
     */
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
    public Boolean getBool(String key) {
        return (Boolean) value(key);
    }

    @Override
    public void putBool(String key, Boolean value) {
        putObj(key, SFSDataType.BOOL, value);
    }

    @Override
    public void putByte(String key, Byte value) {
        putObj(key, SFSDataType.BYTE, value);
    }

    @Override
    public Short getShort(String key) {
        return (Short) value(key);
    }

    @Override
    public void putShort(String key, Short value) {
        putObj(key, SFSDataType.SHORT, value);
    }

    @Override
    public Integer getInt(String key) {
        return (Integer) value(key);
    }

    @Override
    public void putInt(String key, Integer value) {
        putObj(key, SFSDataType.INT, value);
    }

    @Override
    public Long getLong(String key) {
        return (Long) value(key);
    }

    @Override
    public void putLong(String key, Long value) {
        putObj(key, SFSDataType.LONG, value);
    }

    @Override
    public String getUtfString(String key) {
        return (String) value(key);
    }

    @Override
    public void putUtfString(String key, String value) {
        putObj(key, SFSDataType.UTF_STRING, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Integer> getIntArray(String key) {
        return (Collection<Integer>) value(key);
    }

    @Override
    public void putIntArray(String key, Collection<Integer> value) {
        putObj(key, SFSDataType.INT_ARRAY, value != null ? new ArrayList<Integer>(value) : null);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return (ISFSObject) value(key);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        putObj(key, SFSDataType.SFS_OBJECT, value);
    }

    @Override
    public ISFSArray getSFSArray(String key) {
        return (ISFSArray) value(key);
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        putObj(key, SFSDataType.SFS_ARRAY, value);
    }

    private Object value(String key) {
        SFSDataWrapper wrapper = dataHolder.get(key);
        return wrapper != null ? wrapper.getObject() : null;
    }

    /**
     * A null value is stored here as a NULL entry, while SmartFox's SFSObject rejects a null value
     * in a typed put with IllegalArgumentException and points to putNull instead.
     */
    private void putObj(String key, SFSDataType type, Object value) {
        dataHolder.put(key, new SFSDataWrapper(value != null ? type : SFSDataType.NULL, value));
    }

    void dump(StringBuilder sb, boolean formatted, int depth) {
        sb.append('{');
        String separator = "";
        for (Map.Entry<String, SFSDataWrapper> entry : dataHolder.entrySet()) {
            sb.append(separator);
            separator = formatted ? "" : "; ";
            if (formatted) {
                newLine(sb, depth + 1);
            }
            sb.append('(').append(entry.getValue().getTypeId().name().toLowerCase()).append(") ")
                    .append(entry.getKey()).append(": ");
            entry.getValue().dumpValue(sb, formatted, depth + 1);
        }
        if (formatted && !dataHolder.isEmpty()) {
            newLine(sb, depth);
        }
        sb.append('}');
    }

    static void newLine(StringBuilder sb, int depth) {
        sb.append('\n');
        for (int i = 0; i < depth; i++) {
            sb.append('\t');
        }
    }
}
