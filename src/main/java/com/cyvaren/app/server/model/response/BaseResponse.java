package com.cyvaren.app.server.model.response;

/**
 * The portal's answer to every request: a status code, a message and the data. ServerApi sets
 * status 1 itself when a request fails for want of a connection.
 */
public class BaseResponse<T> {
    private int statusCode;
    private String message;
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOk() {
        return statusCode == 200;
    }

    public boolean isNoConnection() {
        return statusCode == 1;
    }

    public boolean isLogout() {
        return statusCode == 401;
    }
}
