package com.valtavo.lib.data.pojo;

import java.util.List;

/** API base URLs to rotate through: {"urls":[...]}. */
public class ReserveUrls {
    public List<String> urls;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
