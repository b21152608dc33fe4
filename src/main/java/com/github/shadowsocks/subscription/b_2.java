package com.github.shadowsocks.subscription;

import com.github.shadowsocks.bg.BaseService;
import com.valtavo.lib.troubleshooting.EmergencyMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The app's own lambda (the shrinker moved it here): state listener of the emergency connection. */
public final class b_2 implements Function1<BaseService.State, Unit> {
    public final int mode;
    public final Object target;
    public final Object previous;

    public b_2(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.previous = obj2;
    }

    @Override // kotlin.jvm.functions.Function1
    @SuppressWarnings("unchecked")
    public final Unit invoke(BaseService.State state) {
        // mode 3: reattached to a running emergency tunnel: the emergency mode hears the state, then the earlier listener
        ((EmergencyMode) this.target).onConnectionState(state);
        if (this.previous != null) {
            ((Function1<BaseService.State, Unit>) this.previous).invoke(state);
        }
        return Unit.INSTANCE;
    }
}
