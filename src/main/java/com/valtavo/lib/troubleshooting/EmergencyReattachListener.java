package com.valtavo.lib.troubleshooting;

import com.github.shadowsocks.bg.BaseService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** State listener of the emergency connection. */
public final class EmergencyReattachListener implements Function1<BaseService.State, Unit> {
    public final int mode;
    public final Object target;
    public final Object previous;

    public EmergencyReattachListener(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.previous = obj2;
    }

    @Override // kotlin.jvm.functions.Function1
    @SuppressWarnings("unchecked")
    public final Unit invoke(BaseService.State state) {
        // Reattached to a running emergency tunnel: the emergency mode hears the state, then the earlier listener
        ((EmergencyMode) this.target).onConnectionState(state);
        if (this.previous != null) {
            ((Function1<BaseService.State, Unit>) this.previous).invoke(state);
        }
        return Unit.INSTANCE;
    }
}
