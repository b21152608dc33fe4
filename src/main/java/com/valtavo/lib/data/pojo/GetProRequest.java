package com.valtavo.lib.data.pojo;

/** Purchase sent for verification. */
public class GetProRequest {
    public String subscriptionId;
    public String packageName;
    public String token;

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
