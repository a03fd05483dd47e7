/*
 * Holds a result code and message and formats them; code "0000" with msg "ok" prints "[code] :
 * 0000, [msg] : ok".
 */
package com.tms.sdk.log;

import org.json.JSONObject;

public class ApiResult {

    private String code;
    private String msg;

    public ApiResult(String code, String msg, JSONObject params) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[code] : ").append(code)
                .append(", [msg] : ").append(msg).toString();
    }
}
