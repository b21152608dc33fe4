// Stand-in for ics-openvpn's de.blinkt.openvpn.VpnProfile (OpenVPN for Android, not served by any registry): a parsed
// connection profile, here just its name and the server it connects to.
package de.blinkt.openvpn;

public class VpnProfile {
    public String mName;
    public String mServerName;

    public VpnProfile(String name) {
        this.mName = name;
    }
}
