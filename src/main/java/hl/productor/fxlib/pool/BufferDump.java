/*
 * Reads a duplicate of the buffer in 16-byte chunks and writes each chunk as one CRLF-ended line:
 * an offset, a padded hex column and a character column.
 */
package hl.productor.fxlib.pool;

import java.nio.ByteBuffer;

import hl.productor.fxlib.text.Hex;

/**
 * Hex and ASCII dump of a buffer's remaining bytes, 16 per line. The buffer itself is not moved.
 */
public class BufferDump {

    public static String format(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate();
        StringBuilder sb = new StringBuilder();
        byte[] line = new byte[16];
        int offset = 0;
        while (b.hasRemaining()) {
            int n = Math.min(16, b.remaining());
            b.get(line, 0, n);
            // The offset counts from the first remaining byte, so the second line starts with
            // 0010.
            sb.append(String.format("%04x ", offset));
            for (int i = 0; i < 16; i++) {
                if (i < n) {
                    sb.append(' ').append(Hex.HEX_CHARS[(line[i] >> 4) & 0xf]).append(Hex.HEX_CHARS[line[i] & 0xf]);
                } else {
                    // Three spaces for each missing byte keep the character column lined up on a
                    // short last line.
                    sb.append("   ");
                }
            }
            sb.append("  ");
            for (int i = 0; i < n; i++) {
                int c = line[i] & 0xff;
                // Bytes outside 0x20..0x7e print as '.', so 0x41 shows as 'A' and 0x0a as '.'.
                sb.append(c >= 0x20 && c < 0x7f ? (char) c : '.');
            }
            sb.append("\r\n");
            offset += n;
        }
        return sb.toString();
    }
}
