package com.bravevan.remote.tv;

/**
 * What query/device-info says about a device.
 */
public class RokuDeviceInfo {
    public String modelName;
    public String modelNumber;

    public RokuDeviceInfo(String modelName, String modelNumber) {
        this.modelName = modelName;
        this.modelNumber = modelNumber;
    }
}
