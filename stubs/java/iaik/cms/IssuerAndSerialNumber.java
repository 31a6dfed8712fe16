/*
 * Stand-in for the outside class iaik.cms.IssuerAndSerialNumber (not the maker's code): the issuer
 * and serial number of a certificate, read by BouncyCastle.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.cert.X509CertificateHolder;

public class IssuerAndSerialNumber {

  protected X509Certificate certificate_;

  public IssuerAndSerialNumber(X509Certificate certificate) {
    certificate_ = certificate;
  }

  public ASN1Object toASN1Object() {
    try {
      X509CertificateHolder holder = new X509CertificateHolder(certificate_.getEncoded());
      return DerCoder.decode(new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(
          holder.getIssuer(), holder.getSerialNumber()).getEncoded());
    }
    catch (CertificateEncodingException | IOException | CodingException e) {
      throw new IllegalStateException("Certificate cannot be read: " + e.getMessage());
    }
  }
}
