/*
 * Stand-in for the outside class iaik.utils.Util (not the maker's code): ASCII text, hex strings
 * and files, by the JDK and BouncyCastle's Hex.
 */
package iaik.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bouncycastle.util.encoders.Hex;

public class Util {

  public static String toASCIIString(byte[] bytes) {
    return new String(bytes, StandardCharsets.US_ASCII);
  }

  public static byte[] toASCIIBytes(String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }

  public static void saveToFile(byte[] data, String file_name) throws IOException {
    Files.write(Paths.get(file_name), data);
  }

  /** The bytes as hex digits. */
  public static String toString(byte[] bytes) {
    return Hex.toHexString(bytes);
  }
}
