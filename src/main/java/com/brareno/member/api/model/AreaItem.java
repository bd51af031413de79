package com.brareno.member.api.model;

/**
 * One entry of an area list (depth 1: districts, depth 2: the counties of a district).
 */
public class AreaItem {

    private long code;
    private String name;

    public long getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
