package com.bravevan.remote.tv.http;

/**
 * The device's answer to a command: HTTP status code and body.
 */
public class RokuHttpResponse {
    public final int statusCode;
    public final String body;

    public RokuHttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
