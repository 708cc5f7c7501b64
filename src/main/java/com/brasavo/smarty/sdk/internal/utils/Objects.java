package com.brasavo.smarty.sdk.internal.utils;

/**
 * Object helpers missing from the older Android API levels.
 */
public class Objects {

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
