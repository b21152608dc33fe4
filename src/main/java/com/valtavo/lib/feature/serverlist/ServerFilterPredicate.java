package com.valtavo.lib.feature.serverlist;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.util.function.Predicate;

import org.xbill.DNS.config.BaseResolverConfigProvider;

public final class ServerFilterPredicate implements Predicate {
    public final int kind;

    public ServerFilterPredicate(int i) {
        this.kind = i;
    }

    @Override
    public final boolean test(Object obj) {
        switch(this.kind) {
            case 0: {
                return ((Server) obj).getStatus() != Status.PRO;
            }
            case 1: {
                return ((Server) obj).getStatus() != Status.FREE;
            }
            case 2: {
                return ((File) obj).exists();
            }
            default: {
                InetSocketAddress inetSocketAddress = (InetSocketAddress) obj;
                boolean resolverFlag = BaseResolverConfigProvider.d;
                return inetSocketAddress.getAddress() instanceof Inet4Address;
            }
        }
    }
}
