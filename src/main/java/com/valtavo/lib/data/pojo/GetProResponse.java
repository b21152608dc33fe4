package com.valtavo.lib.data.pojo;

/** Answer to a verified purchase: the pro id the pro check asks about later. */
public class GetProResponse {
    public String proId;

    public String getProId() {
        return proId;
    }
}
