package com.brareno.member.api.model;

/**
 * The member's area: district (e.g. a city district) and county within it.
 */
public class MyArea {

    private long districtSrl;
    private String districtName;
    private long countySrl;
    private String countyName;

    public MyArea() {
    }

    public MyArea(long districtSrl, String districtName, long countySrl, String countyName) {
        this.districtSrl = districtSrl;
        this.districtName = districtName;
        this.countySrl = countySrl;
        this.countyName = countyName;
    }

    public long getDistrictSrl() {
        return districtSrl;
    }

    public String getDistrictName() {
        return districtName;
    }

    public long getCountySrl() {
        return countySrl;
    }

    public String getCountyName() {
        return countyName;
    }
}
