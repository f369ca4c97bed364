package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common answer of the services: Code 0 is success, any other value brings the error in Message.
 */
public class BaseHttpResponse {
    @SerializedName("Code")
    private int code;
    @SerializedName("Message")
    private String message;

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
}
