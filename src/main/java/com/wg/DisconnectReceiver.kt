package com.wg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch

/** "Disconnect" action of the WireGuard notification: brings the tunnel down and stops the service. */
class DisconnectReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val service = WireGuardVpnService.instance ?: return
        service.scope.launch { service.shutdownTunnelThenStopService() }
    }
}
