// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VPNLaunchHelper: starting a profile moves VpnStatus through the
// states of a connection (start, connected) on the main thread, without an OpenVPN process or
// tunnel; stopping it reports "not connected". Without the VPN permission the start ends "not connected".
package de.blinkt.openvpn.core;

import android.content.Context;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public final class VPNLaunchHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void startOpenVpn(VpnProfile profile, Context context) {
        handler.removeCallbacksAndMessages(null);
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, ConnectionStatus.LEVEL_START);
        if (VpnService.prepare(context) != null) {
            handler.post(() -> VpnStatus.updateStateString("NOPROCESS", "VPN permission not granted", 0, ConnectionStatus.LEVEL_NOTCONNECTED));
            return;
        }
        handler.postDelayed(() -> VpnStatus.updateStateString("CONNECTED", profile.mName, 0, ConnectionStatus.LEVEL_CONNECTED), 600L);
    }

    public static void stopOpenVpn(Context context) {
        handler.removeCallbacksAndMessages(null);
        if (VpnStatus.isVPNActive()) {
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }
}
