package com.bravevan.remote.tv;

/**
 * One app (channel) installed on a device, from query/apps.
 */
public class RokuAppInfo {
    public String id;
    public String name;
    /** The device's icon of the app: LOCATION + "query/icon/" + id. */
    public String appImageUrl;

    public RokuAppInfo(String id, String name, String appImageUrl) {
        this.id = id;
        this.name = name;
        this.appImageUrl = appImageUrl;
    }
}
