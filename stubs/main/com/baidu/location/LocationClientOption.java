/*
 * Stand-in written for this project, not the Baidu location SDK: the options of a
 * LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

    private boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
