/*
 * Builds and applies structural diffs between two Data maps. createDiff sorts keys into added
 * ("+key" with the new value), removed ("-key" with null) and kept keys, and stores a kept key
 * under "~key" only if it differs. Nested Data and DataArray values are diffed recursively. Arrays
 * are first turned into Data keyed by index strings, and their diff is tagged with "$t" so
 * applyDiff can tell it apart from a nested-data diff. applyDiff walks the diff keys and changes
 * the passed Data in place.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.DataArray;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataDiff {
    private static final Logger logger = LoggerFactory.getLogger(DataDiff.class);

    public static final String PREFIX_ADDED = "+";
    public static final String PREFIX_REMOVED = "-";
    public static final String PREFIX_CHANGED = "~";

    static final String TYPE_KEY = "$t";
    static final byte TYPE_DATA = 0;
    static final byte TYPE_DATA_ARRAY = 1;

    /**
     * Neither input is changed, and equal inputs give an empty diff. Example: old {a:1, b:2}, new
     * {b:3, c:4} gives {"+c":4, "-a":null, "~b":3}.
     */
    public static Data createDiff(Data oldData, Data newData) {
        logger.trace("Creating diff. oldData: {}, newData: {}", oldData, newData);
        Data diff = new Data();

        Set<String> oldKeys = oldData.getKeys();
        Set<String> newKeys = newData.getKeys();

        // Added
        Set<String> addedKeys = new HashSet<>(newKeys);
        // The set differences run on HashSet copies, so the key sets returned by getKeys are not
        // modified.
        addedKeys.removeAll(oldKeys);
        for (String key : addedKeys) {
            diff.put(PREFIX_ADDED + key, newData.get(key));
        }

        // Removed
        Set<String> removedKeys = new HashSet<>(oldKeys);
        removedKeys.removeAll(newKeys);
        for (String key : removedKeys) {
            // Only the "-" prefix marks a removal, so the stored value is just a null placeholder.
            diff.putData(PREFIX_REMOVED + key, null);
        }

        // Changed
        Set<String> changedKeys = new HashSet<>(oldKeys);
        changedKeys.retainAll(newKeys);
        for (String key : changedKeys) {
            String diffKey = PREFIX_CHANGED + key;

            int type = oldData.getElementType(key);
            // When the element type changed, the whole new value is stored and not a nested diff,
            // so applyDiff sees the new type and replaces the value.
            if (type != newData.getElementType(key)) {
                diff.put(diffKey, newData.get(key));
                continue;
            }

            switch (type) {
                // Two type-0 elements never produce an entry.
                case 0:
                    // skip
                    break;

                // plain values, compared by their object
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    if (!oldData.get(key).getObject().equals(newData.get(key).getObject())) {
                        diff.put(diffKey, newData.get(key));
                    }
                    break;

                // data array
                case 17:
                    // The array is diffed as index-keyed Data. Example: old [x,y,z], new [x,w]
                    // gives {"~1":w, "-2":null}, then tagged as {"$t":1, ...}.
                    DataArray newArray = newData.getDataArray(key);
                    Data oldArrayData = dataArrayToData(oldData.getDataArray(key));
                    Data newArrayData = dataArrayToData(newArray);
                    Data arrayDiff = createDiff(oldArrayData, newArrayData);
                    // Subtrees with no changes add nothing. The tag is added after this size
                    // check, so an unchanged array does not produce a diff entry that holds only
                    // "$t".
                    if (arrayDiff.size() != 0) {
                        arrayDiff.putByte(TYPE_KEY, TYPE_DATA_ARRAY);
                        diff.putData(diffKey, arrayDiff);
                    }
                    break;

                // nested data
                case 18:
                    Data dataDiff = createDiff(oldData.getData(key), newData.getData(key));
                    if (dataDiff.size() != 0) {
                        diff.putData(diffKey, dataDiff);
                    }
                    break;

                default:
                    // Any element type outside 0 to 18 aborts the whole diff.
                    throw new UnsupportedOperationException("Unsupported type " + type);
            }
        }

        logger.trace("Diff created: {}", diff);
        return diff;
    }

    /**
     * Changes and returns the same data instance. Keys with none of the three prefixes are
     * skipped, and this includes the "$t" tag inside an array diff.
     */
    public static Data applyDiff(Data data, Data diffData) {
        logger.trace("Apply diff. data: {}, diffData: {}", data, diffData);
        for (String diffKey : diffData.getKeys()) {
            if (diffKey.startsWith(PREFIX_ADDED)) {
                String key = diffKey.substring(PREFIX_ADDED.length());
                data.put(key, diffData.get(diffKey));
            } else if (diffKey.startsWith(PREFIX_REMOVED)) {
                String key = diffKey.substring(PREFIX_REMOVED.length());
                data.removeElement(key);
            } else if (diffKey.startsWith(PREFIX_CHANGED)) {
                String key = diffKey.substring(PREFIX_CHANGED.length());
                // The existing type is read before any change, so it decides whether to merge
                // recursively or replace.
                int existingType = data.getElementType(key);
                int diffType = diffData.getElementType(diffKey);
                // a nested data marked with the type key is a diff of a data array
                if (diffType == 18 && diffData.getData(diffKey).containsKey(TYPE_KEY)) {
                    diffType = 17;
                }

                switch (diffType) {
                    case 0:
                        // A type-0 diff entry leaves null nested data under the key.
                        data.putData(key, null);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        data.put(key, diffData.get(diffKey));
                        break;

                    // data array
                    case 17:
                        // Continuing the [x,y,z] example: index data {"0":x,"1":y,"2":z} with the
                        // diff applied becomes {"0":x,"1":w}, and this is rebuilt as [x,w].
                        if (existingType == 17) {
                            DataArray existingArray = data.getDataArray(key);
                            Data existingArrayData = dataArrayToData(existingArray);
                            Data diffArrayData = diffData.getData(diffKey);
                            Data modArrayData = applyDiff(existingArrayData, diffArrayData);
                            data.putDataArray(key, dataArrayFromData(modArrayData));
                        } else {
                            // The stored value is not a tagged diff, because a type change made
                            // createDiff keep the whole new array.
                            data.putDataArray(key, diffData.getDataArray(diffKey));
                        }
                        break;

                    // nested data
                    case 18:
                        // A nested diff is merged into the existing Data, and that result replaces
                        // the entry.
                        if (existingType == 18) {
                            Data existingItemData = data.getData(key);
                            Data diffItemData = diffData.getData(diffKey);
                            Data modItemData = applyDiff(existingItemData, diffItemData);
                            data.putData(key, modItemData);
                        } else {
                            // After a type change the diff holds the whole new value.
                            data.putData(key, diffData.getData(diffKey));
                        }
                        break;

                    default:
                        // A diff entry with a type outside 0 to 18 aborts the apply, and the
                        // changes already made to data stay.
                        throw new UnsupportedOperationException("Unsupported change in type " + diffType);
                }
            }
        }

        logger.trace("Data after applying diff: {}", data);
        return data;
    }

    /**
     * Each element is stored under its decimal index, from "0" to "size-1".
     */
    private static Data dataArrayToData(DataArray array) {
        Data data = new Data();
        for (int i = 0; i < array.size(); i++) {
            data.put(Integer.toString(i), array.get(i));
        }
        return data;
    }

    /**
     * The keys must be exactly "0" to "size-1". The array is rebuilt by position, so a key outside
     * that range is not read.
     */
    private static DataArray dataArrayFromData(Data data) {
        DataArray array = new DataArray();
        for (int i = 0; i < data.size(); i++) {
            array.add(data.get(Integer.toString(i)));
        }
        return array;
    }
}
