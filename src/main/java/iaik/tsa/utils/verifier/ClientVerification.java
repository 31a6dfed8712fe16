package iaik.tsa.utils.verifier;

import iaik.tsa.TsaException;
import iaik.tsa.TsaUnacceptedExtensionsException;
import iaik.tsa.asn1.TSTInfo;
import iaik.tsa.utils.ExtendedVerification;
import iaik.x509.X509Extensions;

/**
 * Minimal implementation of ExtendedVerification as recommended for the client side. It
 * throws a TsaUnacceptedExtensionsException if there are extensions in the TSTInfo-structure.
 */
public class ClientVerification implements ExtendedVerification {

  public void verify(final Object o) throws TsaException {
    // Any other type, null included, is a caller error rather than a rejected token, so it
    // surfaces as an unchecked exception.
    if (!(o instanceof TSTInfo)) {
      throw new IllegalArgumentException("Argument must be a TSTInfo!");
    }

    TSTInfo tst = (TSTInfo)o;
    Object extensions = tst.getExtensions();
    // A null result fails instanceof, so a token without extensions passes; any extensions object,
    // even empty, is rejected.
    if (extensions instanceof X509Extensions) {
      throw new TsaUnacceptedExtensionsException("Extension is not supported.");
    }
  }
}
