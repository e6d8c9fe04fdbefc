package com.bravevan.remote.tv;

/**
 * What query/device-info says about a device.
 */
public class RokuDeviceInfo {
    public String modelName;
    public String modelNumber;
    public String serialNumber;

    public RokuDeviceInfo(String modelName, String modelNumber, String serialNumber) {
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.serialNumber = serialNumber;
    }
}
