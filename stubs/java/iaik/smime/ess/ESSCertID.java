/*
 * Stand-in for the outside class iaik.smime.ess.ESSCertID (not the maker's code): the SHA-1 hash
 * of a certificate and, optionally, its issuer and serial number.
 */
package iaik.smime.ess;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;

public class ESSCertID {

  protected byte[] cert_hash_ = null;
  protected ESSIssuerSerial issuer_serial_ = null;

  public ESSCertID() {
  }

  public void calculateCertHash(byte[] encoded_certificate) throws NoSuchAlgorithmException {
    cert_hash_ = MessageDigest.getInstance("SHA-1").digest(encoded_certificate);
  }

  public byte[] getCertHash() {
    return cert_hash_;
  }

  public void setIssuerSerial(ESSIssuerSerial issuer_serial) {
    issuer_serial_ = issuer_serial;
  }

  public ESSIssuerSerial getIssuerSerial() {
    return issuer_serial_;
  }

  /** True when the issuer serial is present and names the certificate's issuer and serial number. */
  public boolean identifiesCert(X509Certificate certificate) {
    if (issuer_serial_ == null) {
      return false;
    }
    try {
      X509CertificateHolder holder = new X509CertificateHolder(certificate.getEncoded());
      if (!issuer_serial_.issuer_serial_.getSerial().getValue().equals(holder.getSerialNumber())) {
        return false;
      }
      for (GeneralName name : issuer_serial_.issuer_serial_.getIssuer().getNames()) {
        if (name.getTagNo() == GeneralName.directoryName && holder.getIssuer().equals(name.getName())) {
          return true;
        }
      }
      return false;
    }
    catch (CertificateEncodingException | IOException e) {
      return false;
    }
  }
}
