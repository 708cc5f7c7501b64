package com.brasavo.smarty.sdk.internal.utils;

/**
 * Two values kept together, e.g. a queued request and its listener.
 */
public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
