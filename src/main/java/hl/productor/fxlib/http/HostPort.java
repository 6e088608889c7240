package hl.productor.fxlib.http;

import hl.productor.fxlib.pool.HostNameChecker;
import hl.productor.fxlib.pool.IpAddresses;

import java.net.Inet6Address;
import java.net.InetAddress;

public class HostPort {
    public byte[] address;
    public String host;
    public int port = -1;

    public static HostPort parse(String str) {
        if (str == null || str.isEmpty()) return null;

        HostPort hp = new HostPort();
        // Holds the index where the port digits start; leaving it at str.length() means there is
        // no port.
        int port = str.length();
        if (str.charAt(0) == '[') { // ipv6
            int pos = str.lastIndexOf(']');
            if (pos == -1)
                return null;
            else if (pos < str.length() - 1) {
                // After ']' only ":port" may follow, so "[::1]x" is rejected.
                if (str.charAt(pos + 1) != ':')
                    return null;
                port = pos + 2;
            }

            hp.address = IpAddresses.parseIpv6(str, 1, pos);
            if (hp.address == null)
                return null;
        } else { // ipv4 or host name
            // "example.com:80" splits at index 11 into host "example.com" and port 80.
            int pos = str.lastIndexOf(':');
            if (pos == -1)
                pos = str.length();
            else
                port = pos + 1;

            hp.address = IpAddresses.parseIpv4(str, 0, pos);
            if (hp.address == null) {
                if (!HostNameChecker.isValidHostName(str, 0, pos))
                    return null;
                hp.host = str.substring(0, pos).toLowerCase();
            }
        }

        // A trailing ':' with no digits, as in "host:", leaves port at -1.
        if (port < str.length()) {
            try {
                hp.port = Integer.parseInt(str.substring(port));
            } catch (NumberFormatException e) {
                return null;
            }

            if (hp.port < 0 || hp.port > 0xFFFF) return null;
        }

        return hp;
    }

    public String getHost() {
        return host != null ? host : IpAddresses.toInetAddress(address).getHostAddress();
    }

    public String formatAuthority(int standardPort) {
        String hostStr = host;
        if (hostStr == null) {
            InetAddress inetAddress = IpAddresses.toInetAddress(address);
            hostStr = inetAddress.getHostAddress();
            if (inetAddress instanceof Inet6Address)
                hostStr = '[' + hostStr + ']';
        }
        // The port is left out when absent or equal to standardPort, so port 443 with standardPort
        // 443 gives just the host.
        return port != -1 && port != standardPort ? hostStr + ':' + port : hostStr;
    }
}
