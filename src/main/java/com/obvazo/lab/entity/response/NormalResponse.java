package com.obvazo.lab.entity.response;

/**
 * Envelope of every reply: code 200 means success, message is shown otherwise. data is kept as
 * whatever Gson made of it (map, list, string, number or boolean) and is converted by the caller.
 */
public class NormalResponse {

    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
