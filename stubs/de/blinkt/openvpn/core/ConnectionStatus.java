// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConnectionStatus: the levels of a connection the app listens to.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
