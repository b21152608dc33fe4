// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConfigParser: reads an .ovpn configuration and turns it into a
// VpnProfile; a configuration without a "remote" line cannot be connected and is refused.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {
    private String remote;

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (remote == null && words.length > 1 && words[0].equals("remote")) {
                remote = words[1];
            }
        }
        if (remote == null) {
            throw new ConfigParseError("No remote in the configuration");
        }
    }

    public VpnProfile convertProfile() {
        return new VpnProfile(remote);
    }
}
