/*
 * Stand-in written for this project, not the Baidu location SDK: one location fix, with its
 * result type and city.
 */
package com.baidu.location;

public class BDLocation {

    /** Result types as the SDK numbers them: a network fix, or a failed one. */
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String city;

    public BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }
}
