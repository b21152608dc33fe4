package com.valtavo.lib.troubleshooting;

import com.github.shadowsocks.bg.BaseService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** State listener of the emergency connection. */
public final class EmergencyReattachListener implements Function1<BaseService.State, Unit> {
    public final int mode;
    public final EmergencyMode emergencyMode;
    public final Function1<BaseService.State, Unit> previous;

    public EmergencyReattachListener(int mode, EmergencyMode emergencyMode, Function1<BaseService.State, Unit> previous) {
        this.mode = mode;
        this.emergencyMode = emergencyMode;
        this.previous = previous;
    }

    @Override
    public final Unit invoke(BaseService.State state) {
        // Reattached to a running emergency tunnel: the emergency mode hears the state, then the earlier listener
        this.emergencyMode.onConnectionState(state);
        if (this.previous != null) {
            this.previous.invoke(state);
        }
        return Unit.INSTANCE;
    }
}
