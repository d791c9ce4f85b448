package com.brinevan.cozzia.bluetooth;

/**
 * Hex text helpers for the chair protocol. Hex text is upper case, two digits per byte, with no
 * separator (e.g. "AA01B00701016C"), so replies can be compared with fixed strings such as "01" or
 * "0E" and with CustomProgram.getOrderNumHex().
 */
public class HexUtils
{
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The value as bytes * 2 hex digits, padded with zeros on the left, e.g. (10, 1) gives "0A".
     * Only the low bytes are kept, so -1 with one byte gives "FF".
     */
    public static String algorismToHex(int value, int bytes)
    {
        StringBuilder hex = new StringBuilder(Integer.toHexString(value).toUpperCase());
        // With bytes 0 the result is empty.
        while (hex.length() < bytes * 2)
        {
            hex.insert(0, '0');
        }
        // Longer hex, from negative or too-large values, is cut to its last bytes * 2 digits, e.g.
        // (0x1234, 1) gives "34".
        return hex.substring(hex.length() - bytes * 2);
    }

    /**
     * Adds up the bytes of a hex string and returns the sum as hex of at least two digits, e.g.
     * "AA01B0070101" gives "16C"; callers keep the last two digits as the checksum byte.
     */
    public static String addHexString(String hex)
    {
        int sum = 0;
        for (byte b : hexStringToBytes(hex))
        {
            // The & 0xFF undoes Java's signed byte, so 0xAA adds 170 rather than -86.
            sum += b & 0xFF;
        }
        String total = Integer.toHexString(sum).toUpperCase();
        // A sum under 16 gets a leading zero, e.g. "05" gives "05". Larger sums keep all their
        // digits, e.g. "FF01" gives "100", whose last two digits are "00".
        return total.length() < 2 ? "0" + total : total;
    }

    /**
     * Two hex digits (either case) per byte, e.g. "AA01" gives {0xAA, 0x01}.
     */
    public static byte[] hexStringToBytes(String hex)
    {
        // With an odd length the last digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * length bytes from offset as upper-case hex; with spaced a space goes between the bytes,
     * without it the digits run on ("AA01B0..."), the form CozziaDataProcessor parses.
     */
    public static String getHexString(byte[] bytes, int offset, int length, boolean spaced)
    {
        StringBuilder hex = new StringBuilder();
        // This reads bytes[offset] to bytes[offset + length - 1]; a range past the end throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i < offset + length; i++)
        {
            if (spaced && i > offset)
            {
                hex.append(' ');
            }
            // The shift sign-extends a negative byte, and the mask keeps only its high nibble, so
            // 0xAA prints "AA".
            hex.append(DIGITS[(bytes[i] >> 4) & 0x0F]).append(DIGITS[bytes[i] & 0x0F]);
        }
        return hex.toString();
    }
}
