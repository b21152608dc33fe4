package com.valtavo.lib.data.pojo;

/** Answer to a code activation: the app id and how long the code stays active (seconds). */
public class CodeActivationResponse {
    public String appId;
    public long activeSeconds;

    public String getAppId() {
        return appId;
    }

    public long getActiveSeconds() {
        return activeSeconds;
    }
}
