package com.valtavo.lib.data.pojo;

/** Access level of a server: PRO servers need an activated code or a purchase, FREE ones do not. */
public enum Status {
    PRO,
    FREE
}
