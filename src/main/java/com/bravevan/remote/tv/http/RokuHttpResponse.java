package com.bravevan.remote.tv.http;

/**
 * The device's answer to a command: its HTTP status code.
 */
public class RokuHttpResponse {
    public final int statusCode;

    public RokuHttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
