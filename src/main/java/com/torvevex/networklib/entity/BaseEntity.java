package com.torvevex.networklib.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope fields every web service answer carries. Both are read as text, so a numeric
 * status such as 1 arrives as "1".
 */
public class BaseEntity {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseEntity{status='" + status + "', message='" + message + "'}";
    }
}
