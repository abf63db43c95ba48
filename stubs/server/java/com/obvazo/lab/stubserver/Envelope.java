// Stand-in for the shop's server: the {code, message, data} envelope every answer is wrapped in.
package com.obvazo.lab.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Every answer is HTTP 200; success is code 200, anything else carries its reason in message. */
final class Envelope {

    private Envelope() {
    }

    static Map<String, Object> ok(Object data) {
        return of(200, "操作成功", data);
    }

    static Map<String, Object> error(int code, String message) {
        return of(code, message, null);
    }

    private static Map<String, Object> of(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    /** Thrown by a handler to answer with an error code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Fail fail(String message) {
        return new Fail(500, message);
    }
}
