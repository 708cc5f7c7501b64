/*
 * Tests that applying DataDiff.createDiff(old, new) to the old data with DataDiff.applyDiff gives
 * the new data, for int fields, nested Data, arrays and type changes. Values are compared through
 * plain, which turns them into sorted maps and lists with type-tagged leaves, so key order and
 * object identity do not affect equality.
 */
package com.brasavo.smarty.game;

import static org.junit.Assert.assertEquals;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.DataArray;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class DataDiffTest {

    @Test
    public void diffAppliedToOldDataGivesNewData() {
        Data oldData = data("a", 1, "b", 2, "same", 7, "n", data("x", 1, "y", 2));
        Data newData = data("b", 3, "c", 4, "same", 7, "n", data("x", 1, "y", 5));

        Data diff = DataDiff.createDiff(oldData, newData);

        // The expected diff marks a key only in the new data with "+", a removed key with "-" and
        // a null value, and a changed key with "~". The nested change under "n" holds only "~y",
        // and the unchanged "same" and "x" are left out.
        assertEquals(plain(data("+c", 4, "-a", null, "~b", 3, "~n", data("~y", 5))), plain(diff));
        assertEquals(plain(newData), plain(DataDiff.applyDiff(oldData, diff)));
        // Two equal values built separately give an empty diff.
        assertEquals(0, DataDiff.createDiff(newData, data("b", 3, "c", 4, "same", 7, "n", data("x", 1, "y", 5))).size());
    }

    @Test
    public void arraysGrowAndShrink() {
        // The first case shrinks three elements to two and changes the second; the second case
        // grows one element to three.
        assertRoundTrip(data("l", array(1, 2, 3)), data("l", array(1, 5)));
        assertRoundTrip(data("l", array(1)), data("l", array(1, 2, 3)));
    }

    @Test
    public void typeChangeStoresTheNewValue() {
        // Int to Data, Data to array and int to null: the diff must carry the whole new value,
        // since there is no same-typed old value to diff against.
        assertRoundTrip(data("a", 1), data("a", data("x", 2)));
        assertRoundTrip(data("a", data("x", 2)), data("a", array(3)));
        assertRoundTrip(data("a", 1), data("a", null));
    }

    private static void assertRoundTrip(Data oldData, Data newData) {
        Data diff = DataDiff.createDiff(oldData, newData);
        assertEquals(plain(newData), plain(DataDiff.applyDiff(oldData, diff)));
    }

    /** Pairs of key and value: Integer, Data, DataArray or null. */
    private static Data data(Object... keysAndValues) {
        Data data = new Data();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            // A null value goes through putData, so a key with no value is still stored.
            if (value instanceof Data || value == null) {
                data.putData(key, (Data) value);
            } else if (value instanceof DataArray) {
                data.putDataArray(key, (DataArray) value);
            } else {
                data.put(key, new SFSDataWrapper(SFSDataType.INT, value));
            }
        }
        return data;
    }

    private static DataArray array(int... values) {
        DataArray array = new DataArray();
        for (int value : values) {
            array.add(new SFSDataWrapper(SFSDataType.INT, value));
        }
        return array;
    }

    /** The values as sorted maps and lists with their type names, so key order does not count. */
    private static Object plain(Data data) {
        Map<String, Object> map = new TreeMap<>();
        for (String key : data.getKeys()) {
            map.put(key, plain(data.get(key)));
        }
        return map;
    }

    private static Object plain(SFSDataWrapper wrapper) {
        Object value = wrapper.getObject();
        // Nested objects and arrays are converted recursively, so nested key order does not count
        // either; lists keep index order.
        if (value instanceof ISFSObject) {
            Map<String, Object> map = new TreeMap<>();
            for (String key : ((ISFSObject) value).getKeys()) {
                map.put(key, plain(((ISFSObject) value).get(key)));
            }
            return map;
        } else if (value instanceof ISFSArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((ISFSArray) value).size(); i++) {
                list.add(plain(((ISFSArray) value).get(i)));
            }
            return list;
        }
        // A leaf becomes its type id, a colon and its value, so equal numbers stored with
        // different types compare as different.
        return wrapper.getTypeId() + ":" + value;
    }
}
