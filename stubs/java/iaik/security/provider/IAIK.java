/*
 * Stand-in for the outside class iaik.security.provider.IAIK (not the maker's code): a JCA provider
 * named "IAIK" that serves the SHA-1 and MD5 message digests, handed on to BouncyCastle's digests.
 */
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

public class IAIK extends Provider {

  public IAIK() {
    super("IAIK", "1.0", "Stand-in provider: SHA-1 and MD5 message digests of BouncyCastle");
    // This stub serves only these two digests, unlike the real provider's many algorithms.
    put("MessageDigest.SHA-1", "org.bouncycastle.jcajce.provider.digest.SHA1$Digest");
    put("MessageDigest.MD5", "org.bouncycastle.jcajce.provider.digest.MD5$Digest");
  }

  /**
   * Installs the provider, once.
   *
   * @param show_message whether to print that it was installed.
   */
  public static synchronized void addAsProvider(boolean show_message) {
    if (Security.getProvider("IAIK") == null) {
      Security.addProvider(new IAIK());
      if (show_message) {
        System.out.println("Provider IAIK installed.");
      }
    }
  }
}
