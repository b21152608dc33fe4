package com.valtavo.lib.data.pojo;

/** Answer to the pro check: status 1 = the purchase is still valid, 0 = not pro. */
public class CheckProResponse {
    public int status;

    public int getStatus() {
        return status;
    }
}
