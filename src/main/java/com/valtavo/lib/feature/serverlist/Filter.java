package com.valtavo.lib.feature.serverlist;

/** Which servers the list shows: all of them, PRO only, FREE only, or all ordered by ping. */
public enum Filter {
    ALL,
    PRO,
    FREE,
    FAST
}
