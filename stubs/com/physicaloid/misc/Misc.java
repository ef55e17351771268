// Stand-in for the Physicaloid USB serial library's helpers (com.physicaloid.misc.Misc), which no
// registry here serves.
package com.physicaloid.misc;

public class Misc {

    /**
     * The first length bytes as two-digit lower-case hex, each followed by a space, the same text
     * BatteryCheckUtils.toHexStr makes (both feed the same message-111 parsers).
     */
    public static String toHexStr(byte[] b, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x ", b[i]));
        }
        return sb.toString();
    }
}
