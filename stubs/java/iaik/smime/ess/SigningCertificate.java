/*
 * Stand-in for the outside class iaik.smime.ess.SigningCertificate (not the maker's code): the ESS
 * signing certificate attribute, SEQUENCE { SEQUENCE OF ESSCertID }, read and written by
 * BouncyCastle.
 */
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * The ESS attribute has an optional policies field after the certificate list. This stub drops any
 * policies it reads and never writes them.
 */
public class SigningCertificate {

  protected ESSCertID[] ess_cert_ids_;

  public SigningCertificate(ESSCertID[] ess_cert_ids) {
    ess_cert_ids_ = ess_cert_ids;
  }

  public SigningCertificate(ASN1Object obj) throws CodingException {
    try {
      org.bouncycastle.asn1.ess.ESSCertID[] read = org.bouncycastle.asn1.ess.SigningCertificate
          .getInstance(ASN1Primitive.fromByteArray(DerCoder.encode(obj))).getCerts();
      ess_cert_ids_ = new ESSCertID[read.length];
      for (int i = 0; i < read.length; i++) {
        ess_cert_ids_[i] = new ESSCertID();
        ess_cert_ids_[i].cert_hash_ = read[i].getCertHash();
        if (read[i].getIssuerSerial() != null) {
          ess_cert_ids_[i].issuer_serial_ = new ESSIssuerSerial(read[i].getIssuerSerial());
        }
      }
    }
    catch (IOException | RuntimeException e) {
      throw new CodingException("No SigningCertificate: " + e.getMessage());
    }
  }

  public ESSCertID[] getESSCertIDs() {
    return ess_cert_ids_;
  }

  public ASN1Object toASN1Object() {
    ASN1EncodableVector certs = new ASN1EncodableVector();
    for (ESSCertID ess_cert_id : ess_cert_ids_) {
      certs.add(ess_cert_id.issuer_serial_ == null
                ? new org.bouncycastle.asn1.ess.ESSCertID(ess_cert_id.cert_hash_)
                : new org.bouncycastle.asn1.ess.ESSCertID(ess_cert_id.cert_hash_, ess_cert_id.issuer_serial_.issuer_serial_));
    }
    try {
      return DerCoder.decode(new DERSequence(new DERSequence(certs)).getEncoded());
    }
    catch (IOException | CodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }
}
