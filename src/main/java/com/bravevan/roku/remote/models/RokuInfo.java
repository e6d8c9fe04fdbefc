/*
 * Carries a few values about one device: a result code, a maxAge number, a location string, and
 * model and UUID strings. Each has a getter and a setter that store and return the value
 * unchanged. The empty constructor leaves the strings null and maxAge 0 until the setters run.
 */
package com.bravevan.roku.remote.models;

public class RokuInfo {

    int maxAge;
    String resultCode;
    String rokuUUID;
    String rokuModel;
    String rokuModelName;
    String location;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public RokuInfo() {
    }

    public String getRokuModel() {
        return rokuModel;
    }

    public void setRokuModel(String rokuModel) {
        this.rokuModel = rokuModel;
    }

    public String getRokuModelName() {
        return rokuModelName;
    }

    public void setRokuModelName(String rokuModelName) {
        this.rokuModelName = rokuModelName;
    }

    public String getRokuUUID() {
        return rokuUUID;
    }

    public void setRokuUUID(String rokuUUID) {
        this.rokuUUID = rokuUUID;
    }
}
