// Stand-in for the OpenVPN engine's ConfigParser (the engine is not served here): reads OpenVPN
// config text and builds a profile from its remote and proto options.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigParser {
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Map<String, List<String>> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** One option a line; '#' and ';' start comments; an argument may be quoted. */
    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
                continue;
            }
            List<String> arguments = new ArrayList<>();
            Matcher matcher = ARGUMENT.matcher(trimmed);
            while (matcher.find()) {
                arguments.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            // Here a repeated option keeps only its last line. The real parser keeps every
            // occurrence, so several remote lines give several connections.
            options.put(arguments.remove(0), arguments);
        }
    }

    /** remote host [port [proto]] is required; proto udp|tcp sets the protocol. */
    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        List<String> remote = options.get("remote");
        if (remote == null || remote.isEmpty()) {
            throw new ConfigParseError("no remote in the config");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = remote.get(0);
        if (remote.size() > 1) {
            profile.mServerPort = remote.get(1);
        }
        List<String> proto = remote.size() > 2 ? remote.subList(2, 3) : options.get("proto");
        if (proto != null && !proto.isEmpty()) {
            profile.mUseUdp = !proto.get(0).startsWith("tcp");
        }
        return profile;
    }
}
