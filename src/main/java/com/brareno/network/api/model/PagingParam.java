package com.brareno.network.api.model;

/**
 * Which slice of a list to ask for: from start (0-based), at most size items.
 */
public class PagingParam {
    public int start;
    public int size;

    public PagingParam(int start, int size) {
        this.start = start;
        this.size = size;
    }
}
