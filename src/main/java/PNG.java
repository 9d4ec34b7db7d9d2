/*
 * Encodes ARGB pixels as a PNG file. Unfiltered 8-bit RGB scanlines are built first, then written
 * after the signature as IHDR, IDAT (the scanlines compressed by ZLIB.toZLIB) and IEND chunks.
 * Each chunk ends with a CRC-32 worked out from a lookup table built on first use. The alpha byte
 * of each pixel is dropped.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class PNG {

    /**
     * Reflected CRC-32 lookup table for polynomial 0xEDB88320, shared by all calls and filled by
     * updateCrc the first time it runs.
     */
    private static int[] crcTable;

    /** Encodes the pixels as an 8-bit RGB PNG file. */
    public static byte[] toPNG(int width, int height, int[] argb) throws IOException {
        // Each scanline: filter type 0 (None), then R, G, B of each pixel
        byte[] raw = new byte[height * (1 + width * 3)];
        // Write position in raw; for width 2 and height 1 the array is 1 + 2 * 3 = 7 bytes, the
        // filter byte then two RGB triples.
        int n = 0;
        for (int y = 0; y < height; y++) {
            raw[n++] = 0;
            for (int x = 0; x < width; x++) {
                // The casts keep only the low byte of each shift, so red, green and blue are kept
                // and bits 24 to 31 (alpha) are never written.
                int pixel = argb[y * width + x];
                raw[n++] = (byte) (pixel >> 16);
                raw[n++] = (byte) (pixel >> 8);
                raw[n++] = (byte) pixel;
            }
        }

        // IHDR data is 13 bytes: width and height as 4 bytes each, then five single bytes.
        ByteArrayOutputStream header = new ByteArrayOutputStream(13);
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.writeByte(8);  // bit depth
        ihdr.writeByte(2);  // colour type: RGB
        ihdr.writeByte(0);  // compression: deflate
        ihdr.writeByte(0);  // filter method
        ihdr.writeByte(0);  // no interlace

        ByteArrayOutputStream res = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(res);
        out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
        writeChunk(out, "IHDR", header.toByteArray());
        writeChunk(out, "IDAT", ZLIB.toZLIB(raw));
        writeChunk(out, "IEND", new byte[0]);
        return res.toByteArray();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes();
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        // The CRC covers type and data but not the length; it starts at all ones and is inverted
        // at the end, as PNG's CRC-32 requires.
        int crc = updateCrc(0xFFFFFFFF, typeBytes);
        out.writeInt(~updateCrc(crc, data));
    }

    private static int updateCrc(int crc, byte[] data) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int k = 0; k < 8; k++) {
                    c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
                }
                crcTable[i] = c;
            }
        }
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF drops the sign extension of the byte before it indexes the table.
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc;
    }
}
