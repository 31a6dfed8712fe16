/*
 * Stand-in for the outside class iaik.x509.X509Certificate (not the maker's code): a certificate
 * read by the JDK's CertificateFactory, which also checks its validity.
 */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;

/**
 * Unlike IAIK's X509Certificate, which extends java.security.cert.X509Certificate, this stub only
 * wraps one. So it cannot be passed where a JDK certificate is expected.
 */
public class X509Certificate {

  protected java.security.cert.X509Certificate certificate_;

  public X509Certificate(byte[] encoded) throws CertificateException {
    certificate_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(encoded));
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return certificate_.getEncoded();
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    certificate_.checkValidity();
  }

  public String toString(boolean detailed) {
    if (detailed) {
      return certificate_.toString();
    }
    return "Subject: " + certificate_.getSubjectX500Principal() + "\nIssuer: "
        + certificate_.getIssuerX500Principal() + "\nSerial number: " + certificate_.getSerialNumber()
        + "\nValid: " + certificate_.getNotBefore() + " - " + certificate_.getNotAfter();
  }
}
