package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: the options of a LocationClient.
 */
public class LocationClientOption {

    private boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
