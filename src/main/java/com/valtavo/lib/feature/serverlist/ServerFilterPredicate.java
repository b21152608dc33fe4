/*
 * Predicate over Server objects that hides one tier: kind 0 rejects PRO servers and any other kind
 * rejects FREE ones.
 */
package com.valtavo.lib.feature.serverlist;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import java.util.function.Predicate;

public final class ServerFilterPredicate implements Predicate {
    public final int kind;

    public ServerFilterPredicate(int i) {
        this.kind = i;
    }

    @Override
    public final boolean test(Object obj) {
        switch(this.kind) {
            case 0: {
                // Servers with any status other than PRO pass, a null status included.
                return ((Server) obj).getStatus() != Status.PRO;
            }
            default: {
                return ((Server) obj).getStatus() != Status.FREE;
            }
        }
    }
}
