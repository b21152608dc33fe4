package com.valtavo.lib.data.pojo;

/** Answer to a code activation: status 1 with the app id and how long the code stays active (seconds). */
public class CodeActivationResponse {
    public int status;
    public String appId;
    public long activeSeconds;
    public int error;

    public int getStatus() {
        return status;
    }

    public String getAppId() {
        return appId;
    }

    public long getActiveSeconds() {
        return activeSeconds;
    }

    public int getError() {
        return error;
    }
}
