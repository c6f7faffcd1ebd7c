/*
 * Hex encoding for byte arrays through a fixed digit table; an empty array gives an empty string.
 */
package cn.lorriren.utils;

public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /** Lower-case hex, two digits a byte. */
    public static String fromBytes(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf drops the sign bits that a negative byte carries after the shift;
            // byte -1 (0xff) gives "ff".
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
