// Stand-in for the VPN SDK's helper class (com.garsadex.ssl.common.VpnCommon): the dotted IPv4
// address the screens resolve is turned into the number that GarsadexAuth.vpnInit takes.
package com.garsadex.ssl.common;

public class VpnCommon {

    /** "a.b.c.d" to a<<24 | b<<16 | c<<8 | d; 0 when the text is not an IPv4 address. */
    public static long ipToLong(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return 0;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

}
