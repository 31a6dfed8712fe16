/*
 * Stand-in for the outside class iaik.x509.X509CRL (not the maker's code): a revocation list read
 * by the JDK's CertificateFactory.
 */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509CRL {

  protected java.security.cert.X509CRL crl_;

  public X509CRL(byte[] encoded) throws CertificateException, CRLException {
    crl_ = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509")
        .generateCRL(new ByteArrayInputStream(encoded));
  }

  public String toString(boolean detailed) {
    return detailed ? crl_.toString() : "Issuer: " + crl_.getIssuerX500Principal()
        + "\nThis update: " + crl_.getThisUpdate();
  }
}
