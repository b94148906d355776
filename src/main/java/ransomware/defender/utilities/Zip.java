/*
 * Reports whether a file begins with the bytes held in the signature array, reading nothing past
 * them. Any read failure yields false instead of an exception.
 */
package ransomware.defender.utilities;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Zip {

    private static final byte[] MagicZipSignatureBytes = {0x50, 0x4B, 0x03, 0x04};

    /// <summary>
    /// Whether a file's header bytes match the expected Zip file signature
    /// of 0x50 0x4B 0x03 0x04.
    /// </summary>
    public static boolean isZipFile(File file) {
        boolean result = false;

        try {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                byte[] fromZipHeader = new byte[MagicZipSignatureBytes.length];
                // A file shorter than the signature makes readFully throw EOFException, an
                // IOException, so the result ends up false below.
                randomAccessFile.readFully(fromZipHeader);


                result = true;
                // Assumes a match, then clears it at the first byte that differs.
                for (int startIndex = 0; startIndex < MagicZipSignatureBytes.length; ++startIndex) {
                    if (fromZipHeader[startIndex] != MagicZipSignatureBytes[startIndex]) {
                        result = false;
                        break;
                    }
                }
            }
        } catch (IOException exception) {
            // Also covers a missing or unreadable file, because the RandomAccessFile constructor
            // throws FileNotFoundException, an IOException.
            result = false;
        }

        return result;
    }
}
