package com.brareno.network.api.model;

import java.util.List;

/**
 * One slice of a server list and the size of the whole list.
 */
public class PagingList<T> {
    private int total;
    private List<T> list;

    public int getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }
}
