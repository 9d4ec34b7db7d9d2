import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wraps data in a zlib stream of uncompressed (stored) deflate blocks.
 */
class ZLIB {

    public static byte[] toZLIB(byte[] data) throws IOException {

        // Only an initial size, counting 2 header bytes, 4 checksum bytes and 5 per full block.
        ByteArrayOutputStream res = new ByteArrayOutputStream(data.length + 6 + (data.length / 32000) * 5);
        DataOutputStream out = new DataOutputStream(res);

        // Write standard ZLIB header
        out.writeByte((byte) 0x08); // CMF: CINFO = 0, CM = 8
        // 0x08 * 256 + 0x1D = 2077 = 31 * 67, and zlib requires this pair to be a multiple of 31.
        out.writeByte((byte) 0x1D); // FLG: FLEVEL = 0, FCHECK = 29

        // split data into 32000 bytes blocks.
        // For each block, write header and data
        int i;
        // The strict > leaves 1 to 32000 bytes for the final block, which is always written. Empty
        // input gives one empty final block. Stored blocks hold at most 65535 bytes.
        for (i = 0; (data.length - i) > 32000; i += 32000) {
            writeStoredBlock(out, false, data, i, (char) 32000);
        }
        // Write final block
        writeStoredBlock(out, true, data, i, (char) (data.length - i));

        // Write ADLER checksum
        out.writeInt(adler32(data));

        return res.toByteArray();
    }

    /**
     * length is a char so LEN and its complement NLEN stay unsigned 16-bit.
     */
    private static void writeStoredBlock(DataOutputStream out, boolean isLast, byte[] data, int data_offset, char length) throws IOException {
        out.writeByte((byte) (isLast ? 1 : 0)); 	// BFINAL (1=last block), BTYPE=00
        out.writeByte((byte) length);           	// LSB First: LEN  = data length
        out.writeByte((byte) ((length >> 8) & 255));  // MSB
        out.writeByte((byte) (~length));            	// LSB First: NLEN = ~[data length]
        out.writeByte((byte) ((~length >> 8) & 255));	// MSB
        out.write(data, data_offset, length);       	// Write data block
    }

    /**
     * Adler-32 modulo 65521, written big-endian by writeInt as zlib expects. Empty data gives 1.
     */
    private static int adler32(byte[] data) {
        int s1 = 1;
        int s2 = 0;

        for (int n = 0; n < data.length; n++) {
            int b = (data[n] >= 0) ? (int) data[n] : (int) (data[n] + 256);
            s1 = (s1 + b) % 65521;
            s2 = (s2 + s1) % 65521;
        }
        return (s2 << 16) + s1;
    }
}
