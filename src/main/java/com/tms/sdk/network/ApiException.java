package com.tms.sdk.network;

/**
 * A failed SDK API call as ApiClient reports it: a result code (e.g. "901" no certification,
 * "902" no network, or the server's own code) and its detail message.
 */
public class ApiException extends Exception {
    private final String code;
    private final String detail;

    public ApiException(String code, String detail) {
        super(code + ": " + detail);
        this.code = code;
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
