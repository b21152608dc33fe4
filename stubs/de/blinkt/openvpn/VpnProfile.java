// Stand-in for ics-openvpn's de.blinkt.openvpn.VpnProfile (OpenVPN for Android, not served by any registry): a parsed
// connection profile, here just its name.
package de.blinkt.openvpn;

public class VpnProfile {
    public String mName;

    public VpnProfile(String name) {
        this.mName = name;
    }
}
