/*
 * Stand-in for the outside class iaik.smime.ess.ESSIssuerSerial (not the maker's code): the
 * IssuerSerial of an ESSCertID, held as BouncyCastle's IssuerSerial.
 */
package iaik.smime.ess;

import iaik.asn1.DerCoder;
import iaik.cms.IssuerAndSerialNumber;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;

public class ESSIssuerSerial {

  protected IssuerSerial issuer_serial_;

  public ESSIssuerSerial(IssuerAndSerialNumber issuer_and_serial) {
    try {
      org.bouncycastle.asn1.cms.IssuerAndSerialNumber read = org.bouncycastle.asn1.cms.IssuerAndSerialNumber
          .getInstance(ASN1Primitive.fromByteArray(DerCoder.encode(issuer_and_serial.toASN1Object())));
      issuer_serial_ = new IssuerSerial(new GeneralNames(new GeneralName(read.getName())),
                                        read.getSerialNumber().getValue());
    }
    catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  ESSIssuerSerial(IssuerSerial issuer_serial) {
    issuer_serial_ = issuer_serial;
  }
}
