package iaik.tsa.utils.verifier;

import iaik.tsa.TsaUnacceptedExtensionsException;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.utils.ExtendedVerification;
import iaik.x509.X509Extensions;

/**
 * Minimal implementation of ExtendedVerification as recommended for the server side.
 * It throws a TsaUnacceptedExtensionsException if there are extensions in the
 * TimeStampReq-structure.
 */
public class ServerVerification implements ExtendedVerification {

  public void verify(final Object o) throws TsaUnacceptedExtensionsException {
    // Null or a non-request argument is a programming error, reported unchecked instead of as an
    // extension rejection.
    if (!(o instanceof TimeStampReq)) {
      throw new IllegalArgumentException("Object must be a TimeStampReq");
    }

    TimeStampReq req = (TimeStampReq) o;
    Object extensions = req.getExtensions();
    // Only a missing extensions field lets the request through; any X509Extensions instance,
    // whatever it holds, is refused.
    if (extensions instanceof X509Extensions) {
      throw new TsaUnacceptedExtensionsException("Server does not accept any extension");
    }
  }
}
