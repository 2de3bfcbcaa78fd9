package com.ixlefen.networking.http;

import java.io.IOException;

/**
 * A response whose status code is not a success.
 */
public class HttpResponseException extends IOException {

    private final int stateCode;

    public HttpResponseException(int stateCode, String message) {
        super(stateCode + " " + message);
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }
}
