package com.valtavo.lib.data.pojo;

/** Error body of the API: {"status":0,"error":code}. */
public class ErrorResponse {
    public int error;

    public int getError() {
        return error;
    }
}
