package com.brasavo.smarty.sdk;

import java.util.List;

/**
 * One page of a longer list kept by the server.
 *
 * @param <T> Type of the items.
 */
public class PaginatedResult<T> {
    private List<T> items;
    private int offset;
    private int totalCount;

    PaginatedResult(List<T> items, int offset, int totalCount) {
        this.items = items;
        this.offset = offset;
        this.totalCount = totalCount;
    }

    /**
     * May be shorter than the requested limit, and is empty for an offset past the end.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * @return The position of the first item in the whole list, as it was requested.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @return The number of items in the whole list, not only in this page.
     */
    public int getTotalCount() {
        return totalCount;
    }
}
