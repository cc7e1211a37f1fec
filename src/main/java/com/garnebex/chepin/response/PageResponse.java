/*
 * Adds paging to a data reply: page is 0 until set, and hasMore stays false unless the parser sets
 * it.
 */
package com.garnebex.chepin.response;

/**
 * A reply carrying one page of a paged list: the page number and whether more follow.
 */
public class PageResponse<T> extends ApiResponse<T> {
    public int page = 0;
    public boolean hasMore = false;
}
